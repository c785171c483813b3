package com.lanvezo.xjcgiftool.AD.TouTiao;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

/**
 * 开屏卡片：a card the splash ad may leave inside the page. The ad SDK used here offers no splash
 * card, so none is shown and the splash page is never held open for one.
 */
public class SplashCardManager {

    public interface Callback {
        void onStart();

        void onClose();
    }

    private static final SplashCardManager ourInstance = new SplashCardManager();

    public static SplashCardManager getInstance() {
        return ourInstance;
    }

    private SplashCardManager() {
    }

    /**
     * No card is offered for the ad, so callback is never called.
     */
    public void init(Activity activity, CSJSplashAd splashAd, View splashView, Callback callback) {
    }

    /**
     * Whether a card is (or is about to be) shown in the page: never, see above.
     */
    public boolean canShowInnerActivityCard() {
        return false;
    }
}
