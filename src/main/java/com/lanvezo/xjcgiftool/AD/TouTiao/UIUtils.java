/*
 * Reads the screen size from the display metrics of the given context's resources, in pixels or
 * converted to dp.
 */
package com.lanvezo.xjcgiftool.AD.TouTiao;

import android.content.Context;

/**
 * Screen sizes for the splash ad request.
 */
public class UIUtils {

    public static float getScreenWidthDp(Context context) {
        return px2dip(context, getScreenWidthInPx(context));
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * In pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float px2dip(Context context, int px) {
        // dp = px / density, not rounded: 1080 px at density 3.0 gives 360.0 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }
}
