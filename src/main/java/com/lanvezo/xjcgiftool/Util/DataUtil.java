/*
 * Keeps small values in the private SharedPreferences file gif_data: the first-start flag and the
 * float ball's X and Y. Writes use apply, which saves in the background, while later reads in this
 * process see the new value at once.
 */
package com.lanvezo.xjcgiftool.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的小数据：首次进入标记、悬浮球位置
 */
public class DataUtil {
    private static final String SP_NAME = "gif_data";
    private static final String FIRST_TIP = "first_tip";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * true until the agreement has been accepted.
     */
    public static boolean getFisrtTip(Context context) {
        return sp(context).getBoolean(FIRST_TIP, true);
    }

    public static void setFisrtTip(Context context, boolean value) {
        sp(context).edit().putBoolean(FIRST_TIP, value).apply();
    }

    /**
     * 悬浮球位置，key 为 "X" 或 "Y"；未保存过时为 0
     */
    public static int getlocation(Context context, String key) {
        // The key is joined to a prefix, so "X" is stored as location_X.
        return sp(context).getInt("location_" + key, 0);
    }

    public static void setlocation(Context context, int value, String key) {
        sp(context).edit().putInt("location_" + key, value).apply();
    }
}
