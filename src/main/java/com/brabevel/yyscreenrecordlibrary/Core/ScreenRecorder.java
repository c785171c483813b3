/*
 * The recording runs in a fixed order. start creates the worker and posts record. record calls
 * prepare, loops draining the encoders until each has emitted its end of stream, then releases
 * everything and reports onStop. quit only sets the volatile mQuit flag and joins the worker, and
 * the loop turns that flag into end-of-stream signals for video and audio. The muxer starts only
 * once every expected track has a format. Every Callback method runs on the worker thread, so
 * setCallback must come before start.
 */
package com.brabevel.yyscreenrecordlibrary.Core;

import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Records the virtual display (and the microphone when an audio config is given) into an .mp4:
 * the video encoder's input surface is set on the display, a MediaMuxer writes both tracks.
 * Everything runs on its own HandlerThread between start() and quit().
 */
public class ScreenRecorder {
    /**
     * 10 ms is the longest any single dequeue call waits.
     */
    private static final long TIMEOUT_US = 10000;

    private final VideoEncodeConfig mVideoConfig;
    private final AudioEncodeConfig mAudioConfig;
    private final VirtualDisplay mVirtualDisplay;
    private final String mDstPath;
    private Callback mCallback;
    private HandlerThread mWorker;
    /**
     * volatile because quit writes it on the caller's thread while the worker reads it.
     */
    private volatile boolean mQuit;

    private MediaCodec mVideoEncoder;
    private MediaCodec mAudioEncoder;
    private Surface mSurface;
    private AudioRecord mMic;
    private MediaMuxer mMuxer;
    /**
     * Stays -1 until the encoder reports its output format and the muxer adds its track.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private boolean mMuxerStarted;
    private boolean mAudioEosQueued;

    public ScreenRecorder(VideoEncodeConfig video, AudioEncodeConfig audio, VirtualDisplay display,
                          String dstPath) {
        mVideoConfig = video;
        mAudioConfig = audio;
        mVirtualDisplay = display;
        mDstPath = dstPath;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public String getSavedPath() {
        return mDstPath;
    }

    public void start() {
        mWorker = new HandlerThread("ScreenRecorder");
        mWorker.start();
        // record runs on the worker thread, so start returns at once.
        new Handler(mWorker.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                record();
            }
        });
    }

    /**
     * Ends the recording and waits until the file is complete (or the recording failed).
     */
    public void quit() {
        mQuit = true;
        if (mWorker != null) {
            try {
                // join returns once record calls mWorker.quit at its end, so the caller blocks
                // until the file is closed. If start was never called, mWorker is null and quit
                // returns at once.
                mWorker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record() {
        Throwable error = null;
        try {
            prepare();
            mCallback.onStart();
            boolean videoEos = false;
            // Without an audio config, audio counts as finished from the start, so only video
            // keeps the loop running.
            boolean audioEos = mAudioEncoder == null;
            boolean videoEosSignalled = false;
            while (!videoEos || !audioEos) {
                // Video input is a surface, so end of stream is signalled on the encoder, not on a
                // buffer, and only once.
                if (mQuit && !videoEosSignalled) {
                    mVideoEncoder.signalEndOfInputStream();
                    videoEosSignalled = true;
                }
                if (!audioEos) {
                    feedAudio();
                    audioEos = drain(mAudioEncoder, false);
                }
                if (!videoEos) {
                    videoEos = drain(mVideoEncoder, true);
                }
            }
        } catch (Throwable e) {
            error = e;
        }
        // release runs even after a failure. Its own error is reported only when record had none,
        // so the first error wins.
        try {
            release();
        } catch (Throwable e) {
            if (error == null) {
                error = e;
            }
        }
        // onStop comes after release, so the file is already closed when it runs. It also comes
        // when prepare failed and onStart never ran.
        mCallback.onStop(error);
        // Ending the looper lets the thread exit, which is what quit's join waits for.
        mWorker.quit();
    }

    private void prepare() throws Exception {
        mVideoEncoder = MediaCodec.createByCodecName(mVideoConfig.codecName);
        mVideoEncoder.configure(mVideoConfig.toMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mVideoEncoder.createInputSurface();
        mVideoEncoder.start();
        if (mAudioConfig != null) {
            mAudioEncoder = MediaCodec.createByCodecName(mAudioConfig.codecName);
            mAudioEncoder.configure(mAudioConfig.toMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioEncoder.start();
            // Any channel count other than 2 is recorded as mono.
            int channelMask = mAudioConfig.channelCount == 2
                    ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            int bufferSize = AudioRecord.getMinBufferSize(mAudioConfig.sampleRate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT);
            mMic = new AudioRecord(MediaRecorder.AudioSource.MIC, mAudioConfig.sampleRate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            mMic.startRecording();
        }
        mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // The surface goes to the display last, after the encoders and the muxer exist, so frames
        // only reach the encoder once everything is ready.
        mVirtualDisplay.setSurface(mSurface);
    }

    /**
     * Moves one buffer of microphone PCM into the audio encoder; after quit() the buffer carries
     * the end of stream.
     */
    private void feedAudio() {
        if (mAudioEosQueued) {
            return;
        }
        int index = mAudioEncoder.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = mAudioEncoder.getInputBuffer(index);
        // read returns the number of bytes read, or a negative error code. On an error the buffer
        // is still queued, with size 0, so the codec gets it back.
        int read = mMic.read(buffer, buffer.remaining());
        // The first buffer read after quit is the last one: it carries its data together with the
        // end-of-stream flag.
        mAudioEosQueued = mQuit;
        // Same clock as the display frames (System.nanoTime), so the tracks stay in sync.
        mAudioEncoder.queueInputBuffer(index, 0, Math.max(read, 0), System.nanoTime() / 1000,
                mAudioEosQueued ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }

    /**
     * Writes the encoder's ready output to the muxer; true once its end of stream came out.
     * An encoder whose track is known waits (its output stays queued) until the muxer has
     * every track and has started.
     */
    private boolean drain(MediaCodec encoder, boolean video) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // Example: the video format arrives first, so every video drain returns false until
            // the audio format arrives and starts the muxer.
            if (!mMuxerStarted && (video ? mVideoTrack : mAudioTrack) >= 0) {
                return false;
            }
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                int track = mMuxer.addTrack(encoder.getOutputFormat());
                if (video) {
                    mVideoTrack = track;
                } else {
                    mAudioTrack = track;
                }
                // With audio, the muxer starts at the second format change; without audio, at the
                // first video one.
                if (mVideoTrack >= 0 && (mAudioEncoder == null || mAudioTrack >= 0)) {
                    mMuxer.start();
                    mMuxerStarted = true;
                }
                continue;
            }
            // Other negative codes, such as INFO_OUTPUT_BUFFERS_CHANGED, are skipped and the
            // dequeue is tried again.
            if (index < 0) {
                continue;
            }
            // Codec config (SPS/PPS, AAC config) is already in the track format.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                ByteBuffer buffer = encoder.getOutputBuffer(index);
                mMuxer.writeSampleData(video ? mVideoTrack : mAudioTrack, buffer, info);
                if (video) {
                    // onRecording gets the presentation time of each written video sample, in
                    // microseconds.
                    mCallback.onRecording(info.presentationTimeUs);
                }
            }
            // Every dequeued buffer is released, including config and empty ones. The
            // end-of-stream check comes after the release.
            encoder.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return true;
            }
        }
    }

    private void release() {
        // The display is detached first so it stops drawing into the encoder surface before that
        // surface is released.
        mVirtualDisplay.setSurface(null);
        if (mMic != null) {
            mMic.stop();
            mMic.release();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder.release();
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
            mVideoEncoder.release();
        }
        if (mSurface != null) {
            mSurface.release();
        }
        if (mMuxer != null) {
            // MediaMuxer.stop throws on a muxer that never started, so stop is skipped when no
            // track pair was complete.
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
        }
    }

    /**
     * onStart comes after prepare succeeds, onRecording after each written video sample, and
     * onStop once at the end, with null when there was no error.
     */
    public interface Callback {
        void onStop(Throwable error);

        void onStart();

        void onRecording(long presentationTimeUs);
    }
}
