/*
 * Starts cls from activity with a plain explicit intent that carries no extras or flags.
 */
package com.lanvezo.xjcgiftool.Util;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtil {

    /**
     * 跳转到指定页面，当前页面保留
     */
    public static void skipActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }
}
