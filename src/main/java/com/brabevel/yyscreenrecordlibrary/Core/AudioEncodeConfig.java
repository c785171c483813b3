/*
 * Holds fixed audio encoder settings that ScreenRecorder reads in prepare. toMediaFormat builds
 * the format the encoder is configured with, while sampleRate and channelCount also set up the
 * microphone AudioRecord. codecName picks the codec by name and is not put into the format.
 * toString gives a one-line summary of all six values.
 */
package com.brabevel.yyscreenrecordlibrary.Core;

import android.media.MediaFormat;

/**
 * Audio encoder settings for ScreenRecorder: encoder name, mime type, bitrate (bit/s), sample
 * rate, channel count and AAC profile.
 */
public class AudioEncodeConfig {
    public final String codecName;
    public final String mimeType;
    public final int bitRate;
    public final int sampleRate;
    public final int channelCount;
    public final int profile;

    public AudioEncodeConfig(String codecName, String mimeType, int bitRate, int sampleRate,
                             int channelCount, int profile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
    }

    /**
     * Package-private, used by ScreenRecorder. Sample rate and channel count go into the format's
     * constructor; profile and bit rate are set as extra keys.
     */
    MediaFormat toMediaFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }

    @Override
    public String toString() {
        return "AudioEncodeConfig{" + mimeType + " by " + codecName + ", " + bitRate + " bit/s, "
                + sampleRate + " Hz, " + channelCount + " ch, profile " + profile + "}";
    }
}
