// GifHelper: writes an animated GIF file (start, setDelay/addFrame, finish) through Glide's
// AnimatedGifEncoder.
package com.brabevel.yygiflibrary.Core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

public class GifHelper {
    private final AnimatedGifEncoder mEncoder = new AnimatedGifEncoder();
    private int mWidth;
    private int mHeight;

    /**
     * 循环次数，含义同 AnimatedGifEncoder：0 为无限循环，正数为循环次数；
     * 负数被忽略，保持默认（不写循环块，多数查看器只播一次）。须在第一帧之前设置。
     */
    public void setRepeat(int repeat) {
        mEncoder.setRepeat(repeat);
    }

    //开始写入文件，成功返回 true;
    public boolean start(String path) {
        return mEncoder.start(path);
    }

    //之后各帧的时长，毫秒（GIF 以 1/100 秒保存）;
    public void setDelay(int ms) {
        mEncoder.setDelay(ms);
    }

    //GIF 的尺寸取第一帧；之后尺寸不同的帧从左上角画到该尺寸（裁去或补齐）;
    public boolean addFrame(Bitmap bitmap) {
        // mWidth 0 means no frame has been added yet, so the first frame fixes the GIF size for
        // the whole file.
        if (mWidth == 0) {
            mWidth = bitmap.getWidth();
            mHeight = bitmap.getHeight();
        } else if (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
            // Example: for a 200x100 GIF, a 300x80 frame keeps its left 200 columns, and its
            // bottom 20 rows stay transparent in the temporary bitmap.
            Bitmap frame = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            new Canvas(frame).drawBitmap(bitmap, 0, 0, null);
            boolean added = mEncoder.addFrame(frame);
            // Only the temporary copy is recycled, right after encoding. The caller's bitmap is
            // never recycled here.
            frame.recycle();
            return added;
        }
        // A frame of the right size goes to the encoder unchanged.
        return mEncoder.addFrame(bitmap);
    }

    //写完并关闭文件，成功返回 true;
    public boolean finish() {
        return mEncoder.finish();
    }
}
