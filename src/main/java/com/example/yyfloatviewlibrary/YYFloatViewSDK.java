package com.example.yyfloatviewlibrary;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Float view library entry: builds overlay float views and keeps them by tag until destroyed.
 */
public class YYFloatViewSDK {
    private static final YYFloatViewSDK ourInstance = new YYFloatViewSDK();
    private final Map<String, YYFloatView> mFloatViews = new HashMap<>();

    public static YYFloatViewSDK getInstance() {
        return ourInstance;
    }

    private YYFloatViewSDK() {
    }

    /**
     * 创建悬浮窗，build() 后显示
     */
    public YYFloatView.Builder getBulider(Context context) {
        return new YYFloatView.Builder(context);
    }

    /**
     * 移除该 tag 的悬浮窗；没有时不做任何处理
     */
    public void destroy(String tag) {
        YYFloatView floatView = mFloatViews.remove(tag);
        if (floatView != null) {
            floatView.dismiss();
        }
    }

    void put(String tag, YYFloatView floatView) {
        mFloatViews.put(tag, floatView);
    }

    YYFloatView get(String tag) {
        return mFloatViews.get(tag);
    }
}
