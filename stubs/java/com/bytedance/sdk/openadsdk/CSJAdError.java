// Stand-in for the Pangle (CSJ) ad SDK (the ad service is not served by the registries here): no ad
// ever fills, so the app's own fall-through paths run. This is the load error.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int mCode;
    private final String mMsg;

    public CSJAdError(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
