// YYHttpSDK: keeps the app's channel and device id for the maker's server calls (none is made here).
package com.brabevel.yyhttplibrary.Core;

import android.content.Context;

public class YYHttpSDK {
    private static final YYHttpSDK ourInstance = new YYHttpSDK();
    private Context mContext;
    private String mChannel;
    private String mDeviceId;

    public static YYHttpSDK getInstance() {
        return ourInstance;
    }

    private YYHttpSDK() {
    }

    /**
     * context: 应用上下文; channel: 渠道/版本标识; deviceId: 设备标识
     */
    public void init(Context context, String channel, String deviceId) {
        mContext = context.getApplicationContext();
        mChannel = channel;
        mDeviceId = deviceId;
    }
}
