/*
 * Builds animated GIFs from lists of GifFrameBean frames and splits GIF files back into such
 * lists, with helpers for scaling and saving bitmaps. Both makeGif variants wrap the work in a
 * Runnable given to BackgroundExecutor. They scale each frame with zoomImg to the requested width,
 * set that frame's delay before adding it, and report through OnBasicListener.result: the output
 * path on success, a message on failure. Decoding goes through either GifDrawable or
 * GifImageDecoder and yields bitmap-and-delay pairs of the same type makeGif takes. The class
 * keeps no mutable state; it is an eagerly created singleton for its instance methods.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.lanvezo.xjcgiftool.Activity.OnBasicListener;
import com.brabevel.yyviewsdklibrary.Dialog.util.BackgroundExecutor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GifUtils {

    private static final GifUtils ourInstance = new GifUtils();

    public static GifUtils getInstance() {
        return ourInstance;
    }

    private GifUtils() {}

    // 使用GifHelper生成gif
    public void makeGif(final File gifFile, final int width, final List<GifFrameBean> gifFrameBeanList, final OnBasicListener onAnimLintener) {
        // The outcome arrives only through the listener, which is called from inside this
        // Runnable; the method itself returns nothing.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 第一步
                try {
                    GifHelper gifHelper = new GifHelper();
                    gifHelper.setRepeat(-1); // 循环次数
                    String Path = gifFile.getAbsolutePath();
                    boolean isStartGif = gifHelper.start(Path);
                    Log.d("kaka","bitmapsToGif: 图片开始生成"+isStartGif);
                    // Frames are encoded in list order even when start reported failure, because
                    // that result is checked only after finish.
                    for(int i=0;i < gifFrameBeanList.size();i++) {
                        //调整图片大小
                        Bitmap newBitmap = zoomImg(gifFrameBeanList.get(i).getBitmap(),width);
                        Log.d("GifUtils","gifFrameBeanListgetDelay():"+gifFrameBeanList.get(i).getDelay());
                        // 第二步
                        gifHelper.setDelay(gifFrameBeanList.get(i).getDelay());
                        gifHelper.addFrame(newBitmap);
                    }
                    // 第三步
                    boolean isFinishGIf =  gifHelper.finish();
                    Log.d("kaka","bitmapsToGif: 图片生成完毕"+isFinishGIf);
                    if (!isStartGif || !isFinishGIf) {
                        throw new IOException("GIF not written: " + Path);
                    }

                    // 第四步：回收原始帧
                    for(GifFrameBean gifFrameBean : gifFrameBeanList){
                        // Source bitmaps are recycled only after a successful finish, so callers
                        // must not reuse the list's bitmaps after a success; on any exception they
                        // are left intact.
                        Bitmap bitmap = gifFrameBean.getBitmap();
                        if(bitmap!=null){
                            if(!bitmap.isRecycled()){
                                bitmap.recycle();
                            }
                        }
                    }
                    // If the listener's success call throws, the catch below runs and the listener
                    // gets a second call, this time reporting failure.
                    if(onAnimLintener != null){
                        onAnimLintener.result(true,gifFile.getAbsolutePath());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(onAnimLintener != null){
                        onAnimLintener.result(false,"操作失败");
                    }
                }
            }
        });
    }

    //使用AnimatedGifEncoder生成gif
    public void makeGif01(final File gifFile, final int width, final List<GifFrameBean> gifFrameBeanList, final OnBasicListener onAnimLintener) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //初始化GifEncoder
                AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
                // A failed createNewFile is only logged; opening the FileOutputStream below
                // decides whether writing can go on, and if that throws, the failure callback
                // fires.
                if(gifFile.exists()==false){
                    try {
                        gifFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //创建输出流，用完即关闭
                try (FileOutputStream fos = new FileOutputStream(gifFile)) {
                    //设置重复播放，须在第一帧之前
                    gifEncoder.setRepeat(0);
                    gifEncoder.start(fos);
                    for(GifFrameBean gifFrameBean : gifFrameBeanList) {
                        //调整图片大小
                        Bitmap newBitmap = zoomImg(gifFrameBean.getBitmap(),width);
                        //设置帧延时，须在加入该帧之前
                        gifEncoder.setDelay(gifFrameBean.getDelay());
                        gifEncoder.addFrame(newBitmap);
                    }
                    if (!gifEncoder.finish()) {
                        throw new IOException("GIF not written: " + gifFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(onAnimLintener != null){
                        onAnimLintener.result(false,"操作失败");
                    }
                    // Returning here keeps the success call below from following a failure call.
                    return;
                }
                // The success callback runs only after finish() reports the GIF written. Unlike
                // makeGif, the source bitmaps are not recycled here.
                if(onAnimLintener != null){
                    onAnimLintener.result(true,gifFile.getAbsolutePath());
                }
            }
        });
    }


    // 图片缩放
    public static Bitmap zoomImg(Bitmap bitmap, int newWidth) {
        // Scales both axes by newWidth / width, so the aspect ratio holds: a 1080x1920 bitmap with
        // newWidth 540 gets factor 0.5 and becomes about 540x960. The final true argument asks for
        // filtered scaling.
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;// 计算缩放比例
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }

    // 图片存在手机
    public static String saveBitmapToAPP(Bitmap bitmap, File file) {
        // Compresses to PNG in memory, copies those bytes through a 10-byte buffer into a second
        // in-memory array, then writes that array to the file in one call. PNG is lossless, so the
        // quality argument 100 does not change the output.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            FileOutputStream fos = new FileOutputStream(file);
            int data;
            byte[]buf = new byte[10];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((data = is.read(buf))!=-1) {
                bos.write(buf,0,data);
            }
            byte[]sss = bos.toByteArray();
            fos.write(sss);
            bos.close();
            is.close();
            fos.flush();
            fos.close();
            return file.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception was caught, so callers can tell failure from success by
        // this value instead of an absolute path.
        return "";
    }


    //获取gif的每帧bitmap 方法1 使用GifDrawable
    public static List<GifFrameBean> getBitmapArrayByGif(String gifPath) {
        // Frames whose bitmap comes back null are skipped, so list positions may differ from the
        // GIF's frame indices.
        List<GifFrameBean> frames = new ArrayList<>();
        try {
            GifDrawable gifDrawable = null;
            gifDrawable = new GifDrawable(gifPath);
            int frameCount=gifDrawable.getNumberOfFrames();
            for(int i=0;i<frameCount;i++){
                Bitmap bitmap=gifDrawable.seekToFrameAndGet(i);
                // getFrameDuration gives the frame's delay in milliseconds.
                int delay = gifDrawable.getFrameDuration(i);
                Log.d("GifUtils", "delay00:" +delay);
                if(bitmap!=null){
                    frames.add(new GifFrameBean(bitmap,delay));
                }
            }
            // 帧已复制出来，释放GifDrawable的缓冲
            gifDrawable.recycle();
        } catch (Exception e) {
            Log.d("GifUtils",e.getMessage());
        } finally {
            // Returning from finally hands back whatever was collected, whether empty or partial,
            // and discards any exception, so callers never see a throw.
            return frames;
        }
    }

    //获取gif的每帧bitmap 方法2 使用GifImageDecoder
    public static List<GifFrameBean> getBitmapArrayByGif00(String gifPath) {
        // Follows the same flow as getBitmapArrayByGif but reads the file through GifImageDecoder,
        // again skipping null frames.
        List<GifFrameBean> frames = new ArrayList<>();
        try {
            GifImageDecoder gifImageDecoder = null;
            gifImageDecoder = new GifImageDecoder();
            gifImageDecoder.read(new FileInputStream(gifPath));
            int numberOfFrames = gifImageDecoder.getFrameCount();
            for (int i = 0; i < numberOfFrames; i++) {
                Bitmap bitmap = gifImageDecoder.getFrame(i);
                int delay = gifImageDecoder.getDelay(i);
                if(bitmap!=null){
                    frames.add(new GifFrameBean(bitmap,delay));
                }
            }
        } catch (Exception e) {
            Log.d("GifUtils",e.getMessage());
        } finally {
            // As in getBitmapArrayByGif, a failure yields the frames decoded so far rather than an
            // exception.
            return frames;
        }
    }

}
