// DrawViewSDK: opens the drawing screen (DrawActivity) and hands back the drawing (transparent
// background) when it is done.
package com.brabevel.drawsdklibrary.SDK;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

public class DrawViewSDK {

    //ok:是否点了完成；bitmap:所画内容，未完成时为 null;
    public interface OnBitmapListener {
        void result(boolean ok, Bitmap bitmap);
    }

    //本次绘画的回调，由 DrawActivity 取走;
    static OnBitmapListener mOnBitmapListener;

    private static final DrawViewSDK ourInstance = new DrawViewSDK();

    public static DrawViewSDK getInstance() {
        return ourInstance;
    }

    private DrawViewSDK() {
    }

    public void startDraw(Activity activity, OnBitmapListener listener) {
        mOnBitmapListener = listener;
        activity.startActivity(new Intent(activity, DrawActivity.class));
    }
}
