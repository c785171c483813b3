// GifFrameBean: one GIF frame: its bitmap and how long it shows, in milliseconds.
package com.brabevel.yygiflibrary.Core;

import android.graphics.Bitmap;

public class GifFrameBean {
    private Bitmap mBitmap;
    private int mDelay;

    public GifFrameBean(Bitmap bitmap, int delay) {
        mBitmap = bitmap;
        mDelay = delay;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    //毫秒;
    public int getDelay() {
        return mDelay;
    }
}
