/*
 * Finds encoders for a mime type and turns AVC profile and level values into names like
 * "AVCProfileHigh-AVCLevel31" and back. Both directions use reflection over the public static
 * constants of MediaCodecInfo.CodecProfileLevel. A name from avcProfileLevelToString therefore
 * reads back to the same values, except a hex fallback name, which toProfileLevel turns into null.
 * The async lookup runs the same search as findEncodersByType off the main thread.
 */
package com.brabevel.yyscreenrecordlibrary.Core;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Encoder lookup and AVC profile/level names for the screen recorder.
 */
public class Utils {

    public interface Callback {
        void onResult(MediaCodecInfo[] infos);
    }

    /**
     * Looks the encoders up on a background thread and answers on the main thread.
     */
    public static void findEncodersByTypeAsync(final String mimeType, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts a new thread, which builds the codec list, and the callback is posted
        // back to the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaCodecInfo[] infos = findEncodersByType(mimeType);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(infos);
                    }
                });
            }
        }, "FindEncoders").start();
    }

    /**
     * The regular encoders that support the mime type.
     */
    public static MediaCodecInfo[] findEncodersByType(String mimeType) {
        List<MediaCodecInfo> infos = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // Mime types are compared ignoring case. The break adds each encoder only once,
                // even if it lists the type more than once.
                if (type.equalsIgnoreCase(mimeType)) {
                    infos.add(info);
                    break;
                }
            }
        }
        // Gives an empty array, never null, when no encoder matches.
        return infos.toArray(new MediaCodecInfo[0]);
    }

    /**
     * Reads a name written by avcProfileLevelToString, e.g. "AVCProfileHigh-AVCLevel31";
     * "Default" gives null (the encoder's own choice).
     */
    public static MediaCodecInfo.CodecProfileLevel toProfileLevel(String str) {
        if ("Default".equals(str)) {
            return null;
        }
        // The part before "-" is the profile and the part after is the level. A string with no "-"
        // makes names[1] throw inside the try below, so it gives null.
        String[] names = str.split("-");
        MediaCodecInfo.CodecProfileLevel profileLevel = new MediaCodecInfo.CodecProfileLevel();
        try {
            // getField needs the exact public field name, and getInt(null) reads the static value.
            // Any name that is not a constant gives null.
            profileLevel.profile = MediaCodecInfo.CodecProfileLevel.class.getField(names[0]).getInt(null);
            profileLevel.level = MediaCodecInfo.CodecProfileLevel.class.getField(names[1]).getInt(null);
        } catch (Exception e) {
            return null;
        }
        return profileLevel;
    }

    /**
     * e.g. "AVCProfileHigh-AVCLevel31", from the constant names of CodecProfileLevel.
     */
    public static String avcProfileLevelToString(MediaCodecInfo.CodecProfileLevel avcProfileLevel) {
        return constantName("AVCProfile", avcProfileLevel.profile) + "-"
                + constantName("AVCLevel", avcProfileLevel.level);
    }

    private static String constantName(String prefix, int value) {
        for (Field field : MediaCodecInfo.CodecProfileLevel.class.getFields()) {
            try {
                // Both the prefix and the value must match. When two constants share a value, the
                // first one found wins, and getFields returns fields in no set order.
                if (field.getName().startsWith(prefix) && field.getInt(null) == value) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // public static fields only
            }
        }
        // Example: a level value of 0x12345 with no matching constant gives "AVCLevel0x12345".
        return prefix + "0x" + Integer.toHexString(value);
    }
}
