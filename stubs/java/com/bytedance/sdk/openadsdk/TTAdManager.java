// Stand-in for the Pangle (CSJ) ad SDK (the ad service is not served by the registries here): no ad
// ever fills, so the app's own fall-through paths run. This manager's loaders answer every splash
// request with "no fill".
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {

    //无广告填充
    public static final int NO_FILL = 20001;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadSplashAd(AdSlot adSlot, final CSJSplashAdListener listener, int timeout) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSplashLoadFail(new CSJAdError(NO_FILL, "no ad"));
                    }
                });
            }
        };
    }
}
