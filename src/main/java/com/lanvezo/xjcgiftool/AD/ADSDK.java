package com.lanvezo.xjcgiftool.AD;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvezo.xjcgiftool.AD.TouTiao.TTAdManagerHolder;
import com.lanvezo.xjcgiftool.AD.TouTiao.TTSplashActivity;
import com.lanvezo.xjcgiftool.GifAD.GifXyNoticBean;

/**
 * Ad setup and the splash ad gate. Ads come from the ad SDK through TouTiao.TTAdManagerHolder and
 * are shown by TTSplashActivity, which reports through mOnADResultListener.
 */
public class ADSDK {
    //协议等页面所在位置
    public static String HOST = "file:///android_asset";
    //渠道，HW 开头为华为渠道
    public static String nowCheckVersion = "YYB";
    //录屏文件夹名称
    public static String appFlag = "XJCGifTool";
    //true 时不展示广告
    public static boolean mIsGDT = false;
    //TTSplashActivity 结束时的回调，由 showAD 设置
    public static OnBasicListener mOnADResultListener;

    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final String SP_NAME = "ad_data";
    private static final String LAST_SHOW = "last_show";
    //穿山甲后台给本应用的应用ID、开屏广告位ID（这里的广告服务是替身，不出广告）
    private static final String T_APPID = "5000000";
    private static final String T_SPLASH_ID = "887000000";
    //广告位配置，freshAD 时刷新
    private static GifXyNoticBean mXyNoticBean = newXyNoticBean();

    public interface OnADFinishListener {
        void result(boolean isSuccess);
    }

    public interface OnADActionListener {
        void onActionExecute(boolean isSuccess);
    }

    private static final ADSDK ourInstance = new ADSDK();

    public static ADSDK getInstance() {
        return ourInstance;
    }

    private ADSDK() {
    }

    private static GifXyNoticBean newXyNoticBean() {
        GifXyNoticBean bean = new GifXyNoticBean();
        bean.setT_APPID(T_APPID);
        bean.setT_SPLASH_ID(T_SPLASH_ID);
        return bean;
    }

    /**
     * 初始化广告SDK
     */
    public void init(Context context) {
        TTAdManagerHolder.init(context);
    }

    /**
     * Refreshes the ad setup, then reports.
     */
    public void freshAD(OnADFinishListener listener) {
        mXyNoticBean = newXyNoticBean();
        listener.result(true);
    }

    /**
     * Opens the splash ad page; listener gets its result. With check24Hour, at most one ad is shown
     * in 24 hours and inside that time the result is true at once.
     */
    public void showAD(Activity activity, boolean check24Hour, final OnADFinishListener listener) {
        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (check24Hour && now - sp.getLong(LAST_SHOW, 0) < DAY_MS) {
            listener.result(true);
            return;
        }
        sp.edit().putLong(LAST_SHOW, now).apply();
        mOnADResultListener = new OnBasicListener() {
            @Override
            public void result(boolean isSuccess, String fail) {
                listener.result(isSuccess);
            }
        };
        activity.startActivity(new Intent(activity, TTSplashActivity.class));
    }

    public void showADWith24HourCheck(Activity activity, final OnADActionListener listener) {
        showAD(activity, true, new OnADFinishListener() {
            @Override
            public void result(boolean isSuccess) {
                listener.onActionExecute(isSuccess);
            }
        });
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Minutes since the app was first installed.
     */
    public long getInstallMin(Context context) {
        try {
            long first = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return (System.currentTimeMillis() - first) / 60000;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getT_APPID(Context context) {
        return mXyNoticBean.getT_APPID();
    }

    public static String getT_SPLASH_ID(Context context) {
        return mXyNoticBean.getT_SPLASH_ID();
    }
}
