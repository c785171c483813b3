package com.lanvezo.xjcgiftool.Util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.lanvezo.xjcgiftool.AD.MyApp;

public class PhoneUtil {

    /**
     * versionName of this app, "" when it cannot be read.
     */
    public static String getAPPVersion() {
        try {
            Context context = MyApp.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The device id. Apps can no longer read the IMEI (Android 10+), so this is ANDROID_ID.
     */
    public static String getIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
