package com.lanvezo.xjcgiftool.wxapi;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the billing service (会员支付): no payment can be made here, so every user is
 * unpaid.
 */
public class YYPaySDK {
    /**
     * Paid state. Main code never sets it; only test code may.
     */
    static boolean mIsVip;

    private static final YYPaySDK ourInstance = new YYPaySDK();

    public static YYPaySDK getInstance() {
        return ourInstance;
    }

    private YYPaySDK() {
    }

    /**
     * There is no billing service to connect to.
     */
    public void init(Context context) {
    }

    public static boolean getVip(Context context) {
        return mIsVip;
    }

    /**
     * Shows msg, the reason a paid membership is needed.
     */
    public static void checkVIP(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
}
