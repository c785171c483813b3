// Stand-in for the Pangle (CSJ) ad SDK (the ad service is not served by the registries here): no ad
// ever fills, so the app's own fall-through paths run. This is the splash ad type, which the
// stand-in never hands out.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

public interface CSJSplashAd {

    void showSplashView(ViewGroup container);

    void setSplashAdListener(SplashAdListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    int getInteractionType();

    View getSplashView();

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
