package com.lanvezo.xjcgiftool.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static long mLastID;

    /**
     * An id from the current time, yyyyMMddHHmmssSSS. Two calls in the same millisecond get
     * following milliseconds, so every call returns a new id of the same length.
     */
    public static synchronized String createID() {
        long now = Math.max(System.currentTimeMillis(), mLastID + 1);
        mLastID = now;
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date(now));
    }

    /**
     * Now as yyyy-MM-dd HH:mm:ss.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
