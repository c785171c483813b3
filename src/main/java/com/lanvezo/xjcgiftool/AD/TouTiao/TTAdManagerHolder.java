/*
 * Starts the ad SDK with the app id from ADSDK and the app's launcher label as its name, and gives
 * callers the SDK's ad manager. The result of init reaches only the log, so nothing in this class
 * learns whether it worked.
 */
package com.lanvezo.xjcgiftool.AD.TouTiao;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanvezo.xjcgiftool.AD.ADSDK;

/**
 * 穿山甲SDK的初始化与TTAdManager入口
 */
public class TTAdManagerHolder {
    private static final String TAG = "TTAdManagerHolder";

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        // The label is read through the package manager and handed to the SDK as the app name.
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // The outcome arrives in the callback below, where both cases are only logged.
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(ADSDK.getT_APPID(context))
                .appName(appName)
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                Log.d(TAG, "init success");
            }

            @Override
            public void fail(int code, String msg) {
                // code and msg are the SDK's own failure details, logged as given.
                Log.e(TAG, "init fail: " + code + " " + msg);
            }
        });
    }
}
