/*
 * Holds one fixed set of video encoder settings and turns it into the MediaFormat used to
 * configure the encoder. The constructor sets each field once. toMediaFormat reads them all, and
 * toString gives a one-line summary for logs.
 */
package com.brabevel.yyscreenrecordlibrary.Core;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Video encoder settings for ScreenRecorder: size, bitrate (bit/s), frame rate, i-frame interval
 * (s), encoder name, mime type and an optional profile/level (null = the encoder's default).
 */
public class VideoEncodeConfig {
    public final int width;
    public final int height;
    public final int bitrate;
    public final int framerate;
    public final int iframeInterval;
    public final String codecName;
    public final String mimeType;
    public final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    public VideoEncodeConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                             String codecName, String mimeType,
                             MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }

    /**
     * Format for an encoder fed through its input surface.
     */
    MediaFormat toMediaFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // COLOR_FormatSurface declares that frames arrive through the Surface the codec creates,
        // not through input buffers the caller fills.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        // Profile and level are written together, and only when given. With null, both keys stay
        // unset and the encoder picks its own.
        if (codecProfileLevel != null) {
            format.setInteger(MediaFormat.KEY_PROFILE, codecProfileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, codecProfileLevel.level);
        }
        return format;
    }

    @Override
    public String toString() {
        // With no profile level the summary reads "Default"; otherwise Utils formats it.
        return "VideoEncodeConfig{" + width + "x" + height + ", " + mimeType + " by " + codecName
                + ", " + bitrate + " bit/s, " + framerate + " fps, i-frame every " + iframeInterval + " s, "
                + (codecProfileLevel == null ? "Default" : Utils.avcProfileLevelToString(codecProfileLevel)) + "}";
    }
}
