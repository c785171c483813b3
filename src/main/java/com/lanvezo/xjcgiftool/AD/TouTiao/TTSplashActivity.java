/*
 * Shows a full-screen splash ad and then closes itself. onCreate creates the ad client and calls
 * loadSplashAd, which sizes the request to the screen and passes a 3000 ms timeout. The load
 * callback stores the ad in mSplashAd and shows it in the container. The render callback then
 * attaches the show/click/close listener, a download listener for download ads, and a splash card
 * whose close opens MainActivity. A load or render failure, or a return after onStop, goes through
 * goToMainActivity, which calls ADSDK's result listener and finishes, while a closed ad goes
 * through the nested listener, which opens MainActivity itself.
 */
package com.lanvezo.xjcgiftool.AD.TouTiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.lanvezo.xjcgiftool.AD.ADSDK;
import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.Activity.MainActivity;
import com.lanvezo.xjcgiftool.R;

import java.lang.ref.WeakReference;

/**
 * 穿山甲开屏广告页面
 */
public class TTSplashActivity extends Activity {

    /**
     * Timeout in milliseconds, passed as the last argument of loadSplashAd.
     */
    private static final int AD_TIME_OUT = 3000;
    private static final String TAG = "TTSplashActivity";
    private FrameLayout mSplashContainer;
    /**
     * Set in onStop and read in onResume; once it is true, coming back to this screen ends the
     * splash instead of waiting for more ad callbacks.
     */
    private boolean mForceGoMain;
    /**
     * Assigned only in onSplashLoadSuccess; the render callback reads this field rather than its
     * own argument, so it relies on load success having run first.
     */
    private CSJSplashAd mSplashAd;

    private TTAdNative mTTAdNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ad_splash_tt);

        mSplashContainer = findViewById(R.id.splash_container);//用于装载开屏广告view
        //创建TTAdNative对象，context传入Activity对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

        //解析启动Intent
        getExtraInfo();

        //加载开屏广告
        loadSplashAd();
    }

    /**
     * 解析Intent数据
     */
    private void getExtraInfo() {
        getIntent();
    }

    /**
     * 页面离开过（onStop）后再回来时直接结束开屏
     */
    @Override
    protected void onResume() {

        // Checked before super.onResume so that any return to this screen after an onStop closes
        // the splash right away.
        if (mForceGoMain) {
            goToMainActivity();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // The express size is given in dp: the width comes straight from UIUtils, and the height
        // is the pixel screen height converted with px2dip. The image size uses the raw pixel
        // values.
        float expandWidth = UIUtils.getScreenWidthDp(this);
        int screenWidthInPx = UIUtils.getScreenWidthInPx(this);
        int screenHight = UIUtils.getScreenHeight(this);
        float expandHeightDp = UIUtils.px2dip(this, screenHight);
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ADSDK.getT_SPLASH_ID(MyApp.getContext()))
                .setExpressViewAcceptedSize(expandWidth, expandHeightDp)
                .setImageAcceptedSize(screenWidthInPx, screenHight)
                .build();

        //请求广告，对请求回调的广告作渲染处理
        if (mTTAdNative == null) {
            return;
        }
        // One listener instance is created per load and holds the activity weakly; it is attached
        // later, in onSplashRenderSuccess.
        CSJSplashAd.SplashAdListener splashAdListener = new SplashAdListener(this);//初始化Listener，见下方代码
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                Log.e(TAG, "CSJActivity-onSplashLoadSuccess");
                // A null ad is ignored, so nothing is shown and the screen stays open.
                if (ad == null) {
                    return;
                }
                mSplashAd = ad;
                //开屏广告视图展示
                mSplashAd.showSplashView(mSplashContainer);
            }


            @Override
            public void onSplashLoadFail(CSJAdError error) {
                Log.e(TAG, "CSJActivity-onSplashLoadFail, errorCode: " + error.getCode() + ", errorMsg: " + error.getMsg());
                showToast(error.getMsg());
                // Load failure skips the ad and leaves through the debounced path, which calls
                // ADSDK's listener with result(true, "").
                goToMainActivity();
            }


            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                Log.e(TAG, "CSJActivity-onSplashRenderSuccess");
                // Close events from here go to SplashAdListener.onSplashAdClose, which opens
                // MainActivity itself.
                mSplashAd.setSplashAdListener(splashAdListener);
                if (ad.getInteractionType() == 4) {//下载类广告
                    mSplashAd.setDownloadListener(new SplashDownloadListener());//设置下载状态回调，见下方代码
                }
                //插入开屏卡片
                SplashCardManager.getInstance().init(TTSplashActivity.this, mSplashAd, mSplashAd.getSplashView(),
                        new SplashCardManager.Callback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onClose() {
                                // Closing the card opens MainActivity and clears the container
                                // before finishing, without the inner-card check used by the other
                                // exits.
                                Intent mainIntent = new Intent(TTSplashActivity.this, MainActivity.class);

                                startActivity(mainIntent);
                                if (mSplashContainer != null) {
                                    mSplashContainer.removeAllViews();
                                }
                                finish();
                            }
                        });
            }


            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                Log.e(TAG, "CSJActivity-onSplashRenderFail, errorCode: " + error.getCode() + ", errorMsg: " + error.getMsg());
                showToast(error.getMsg());
                goToMainActivity();
            }
        }, AD_TIME_OUT);
    }

    private void goToMainActivity00() {
        if (SplashCardManager.getInstance().canShowInnerActivityCard()) {
            return;
        }
        Intent mainIntent = new Intent(TTSplashActivity.this, MainActivity.class);
        TTSplashActivity.this.startActivity(mainIntent);
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        this.finish();
    }

    /**
     * Time of the last accepted goToMainActivity call, in epoch milliseconds; the starting value
     * of 0 lets the first call through.
     */
    private long lastTriggerTime = 0;

    /**
     * 结束开屏并回调广告结果，1秒内重复触发的忽略
     */
    private void goToMainActivity() {
        // While an in-activity splash card can still be shown, every exit through here is ignored
        // and the debounce timestamp is left unchanged.
        if (SplashCardManager.getInstance().canShowInnerActivityCard()) {
            return;
        }
        long nowTime = System.currentTimeMillis();

        // Calls less than 1000 ms apart are dropped. If a call is accepted at 5000, one at 5600
        // returns here and one at 6100 runs again.
        if (nowTime - lastTriggerTime < 1000) {
            return;
        }

        lastTriggerTime = nowTime;
        if (ADSDK.mOnADResultListener != null) {
            // This path does not start MainActivity; it hands control back through ADSDK's result
            // listener, if one is registered, and then finishes.
            ADSDK.mOnADResultListener.result(true, "");
        }
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        this.finish();
    }


    /**
     * 开屏广告展示、点击、关闭回调
     */
    public static class SplashAdListener implements CSJSplashAd.SplashAdListener {

        /**
         * Weak so that the SDK holding this listener does not keep a finished activity alive; each
         * use re-reads it and may get null.
         */
        public WeakReference<Activity> mContextRef;

        public SplashAdListener(Activity context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public void onSplashAdShow(CSJSplashAd ad) {
            Log.d(TAG, "onAdShow");
            showToast(mContextRef.get(), "开屏广告展示");
        }

        @Override
        public void onSplashAdClick(CSJSplashAd ad) {
            Log.d(TAG, "onAdClicked");
            showToast(mContextRef.get(), "开屏广告点击");
        }

        @Override
        public void onSplashAdClose(CSJSplashAd ad, int closeType) {
            Log.d(TAG, "onSplashAdClose closeType: " + closeType);
            // closeType only picks the message; every close value, including ones outside 1 to 3,
            // continues to goToMainActivity.
            if (closeType == 1) {
                showToast(mContextRef.get(), "开屏广告点击跳过 ");
            } else if (closeType == 2) {
                showToast(mContextRef.get(), "开屏广告点击倒计时结束");
            } else if (closeType == 3) {
                showToast(mContextRef.get(), "点击跳转");
            }
            goToMainActivity();

        }

        /**
         * This is the nested class's own method, not the activity's debounced one, so it has no
         * time check and no ADSDK callback. It opens MainActivity and finishes the referenced
         * activity, and does nothing if that activity is gone or a splash card can still show.
         */
        private void goToMainActivity() {
            if (mContextRef.get() == null) {
                return;
            }
            if (SplashCardManager.getInstance().canShowInnerActivityCard()) {
                return;
            }
            Intent intent = new Intent(mContextRef.get(), MainActivity.class);
            (mContextRef.get()).startActivity(intent);
            (mContextRef.get()).finish();
        }

        private void showToast(Context context, String msg) {
            if (context == null || TextUtils.isEmpty(msg)) {
                return;
            }
        }

    }

    private void showToast(String msg) {
    }


    public static class SplashDownloadListener implements TTAppDownloadListener {
        /**
         * Per-instance flag; a new listener is created for each rendered download ad, so the
         * progress log appears once per ad.
         */
        private boolean hasShow = false;

        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!hasShow) {//只记录第一次下载进度回调
                Log.d(TAG, "下载中...");
                hasShow = true;
            }

        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d(TAG, "下载暂停...");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d(TAG, "下载失败...");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            Log.d(TAG, "下载完成...");
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            Log.d(TAG, "安装完成...");
        }

    }

}
