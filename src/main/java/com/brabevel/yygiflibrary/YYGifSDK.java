/*
 * Provides a singleton that encodes a list of frames into a GIF file on a background thread and
 * decodes a GIF file back into frames with their delays. pngToGif scales each frame bitmap to the
 * requested width through zoomImg, passes delays and frames to GifHelper, and after a successful
 * finish recycles the source bitmaps and reports the output path to the listener.
 * getBitmapArrayByGif reads frames and durations with GifDrawable and returns whatever it
 * collected, even after an error.
 */
package com.brabevel.yygiflibrary;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.brabevel.yygiflibrary.Core.BackgroundExecutor;
import com.brabevel.yygiflibrary.Core.GifFrameBean;
import com.brabevel.yygiflibrary.Core.GifHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * GIF相关操作;
 * <p>
 * 1.生成GIF,写入指定文件;
 * 2.读取GIF中的各帧;
 */
public class YYGifSDK {

    //GIF生成监听，成功与失败;
    public interface OnGifResultListener {
        /**
         * On success b is true and content is the absolute output path; on any failure b is false
         * and content is a fixed message.
         */
        void result(boolean b, String content);
    }


    /**
     * Created eagerly when the class loads, and the private constructor leaves this as the only
     * instance.
     */
    private static final YYGifSDK ourInstance = new YYGifSDK();

    public static YYGifSDK getInstance() {
        return ourInstance;
    }

    private YYGifSDK() {
    }

    /**
     * outFile:生成文件;
     * w:gif宽度,单位:px，为等比缩放;
     * gifFrameBeanList:多个GIF帧;
     * <p>
     * result:1,true成功  2,生成路径
     */
    public void pngToGif(final File outFile, final int w, final List<GifFrameBean> gifFrameBeanList, final OnGifResultListener onBasicListener) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GifHelper helper = new GifHelper();
                    helper.setRepeat(-1);
                    helper.start(outFile.getAbsolutePath());
                    for (int i = 0; i < gifFrameBeanList.size(); i++) {
                        // For each frame, the bitmap is scaled and its delay is set before the
                        // frame is added.
                        final Bitmap bitmap = zoomImg(gifFrameBeanList.get(i).getBitmap(), w);
                        helper.setDelay(gifFrameBeanList.get(i).getDelay());
                        helper.addFrame(bitmap);
                    }
                    // finish() is also false when start() could not open the file.
                    if (!helper.finish()) {
                        throw new IOException("GIF写入失败：" + outFile.getAbsolutePath());
                    }
                    //回收操作;
                    for (GifFrameBean bean : gifFrameBeanList) {
                        Bitmap bitmap = bean.getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    if (onBasicListener != null) {
                        onBasicListener.result(true, outFile.getAbsolutePath());
                    }
                } catch (Exception e) {
                    // Any exception, including the IOException above or a null bitmap in a frame,
                    // is turned into result(false, ...) and never reaches the caller.
                    e.printStackTrace();
                    if (onBasicListener != null) {
                        onBasicListener.result(false, "操作失败");
                    }
                }
            }
        });
    }

    /**
     * 等比缩放Bitmap到指定宽度
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth) {
        // 获得图片的宽高
        float width = bm.getWidth();
        float height = bm.getHeight();
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        //等比自动计算宽和高;
        float scaleWidth = ((float) newWidth) / width;
        // The same factor is used for height to keep the aspect ratio, e.g. a 400x300 bitmap with
        // newWidth 200 gives a factor of 0.5 and a 200x150 result.
        float scaleHeight = scaleWidth;
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, (int) width, (int) height, matrix, true);
    }

    //获取GIF中的Bitmap数组;
    public List<GifFrameBean> getBitmapArrayByGif(String gifPathString) {
        List<GifFrameBean> list = new ArrayList<>();
        GifDrawable gifDrawable = null;
        try {
            gifDrawable = new GifDrawable(gifPathString);
            int size = gifDrawable.getNumberOfFrames();
            for (int i = 0; i < size; i++) {
                Bitmap bitmap = gifDrawable.seekToFrameAndGet(i);
                int delay = gifDrawable.getFrameDuration(i);
                // Frames without a bitmap are skipped, so list indices can differ from the GIF
                // frame indices.
                if (bitmap != null) {
                    list.add(new GifFrameBean(bitmap, delay));
                }
            }
        } catch (Throwable e) {
            // 读取失败时返回已获取的帧
        } finally {
            // Runs on success and on failure, releasing the decoder whenever it was opened.
            if (gifDrawable != null) {
                gifDrawable.recycle();
            }
        }
        // Empty if the file could not be opened.
        return list;
    }
}
