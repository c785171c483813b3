package com.lanvezo.xjcgiftool.wxapi;

/**
 * Test code alone may make a user paid (the billing stand-in answers unpaid).
 */
public final class PaidUser {
    private PaidUser() {
    }

    public static void set(boolean paid) {
        YYPaySDK.mIsVip = paid;
    }
}
