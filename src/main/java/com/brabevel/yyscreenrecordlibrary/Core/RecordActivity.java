/*
 * Runs one screen-recording session inside a short-lived activity. onCreate reads the encoding
 * choices from the launching intent, looks up AVC and then AAC encoders, and calls startRecord.
 * startRecord checks permissions and asks for screen-capture consent. Before Android Q the consent
 * result goes straight to record(); on Q and later it is stored in YYRecordSDK,
 * CaptureScreenService is started, and a StartRcordBean event later calls record(). record()
 * obtains a MediaProjection, startCapturing builds the encoder configs, output file and
 * ScreenRecorder, and stopRecorder later quits it and finishes the activity, while outcomes go to
 * YYRecordSDK.mOnRecordListener.
 */
package com.brabevel.yyscreenrecordlibrary.Core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.AudioBitrateEnum;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.BitrateEnum;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.FpsEnum;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.IFrameEnum;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.ResoluTionEnum;
import com.brabevel.yyscreenrecordlibrary.R;
import com.brabevel.yyscreenrecordlibrary.SDK.YYRecordSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordActivity extends Activity {

    private static final String TAG = "RecordActivity00";
    /**
     * Request code matched in onActivityResult for the capture consent screen; REQUEST_PERMISSIONS
     * below is matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 1;

    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    private MediaCodecInfo[] mAvcCodecInfos; // avc codecs
    private MediaCodecInfo[] mAacCodecInfos; // aac codecs
    /**
     * Non-null while a recording exists; startRecord treats a non-null value as a request to stop,
     * and stopRecorder resets it to null.
     */
    private ScreenRecorder mRecorder;
    private static final int REQUEST_PERMISSIONS = 2;
    /**
     * Decides both whether an audio config is built and whether RECORD_AUDIO is requested and
     * checked; onCreate overwrites it from the "recordAudio" extra, which defaults to true.
     */
    private boolean isRecordAudio = false;
    private ResoluTionEnum mResoluTionEnum;
    private FpsEnum mFpsEnum;
    private BitrateEnum mBitrateEnum;
    private IFrameEnum mIFrameEnum;
    private AudioBitrateEnum mAudioBitrateEnum;
    /**
     * Folder under the external storage root; null or empty means the app's internal files
     * directory, as resolved in getSavingDir.
     */
    private String mSaveFolderName;
    /**
     * Kept across captures so getOrCreateVirtualDisplay can reuse it and only resize it; release()
     * releases it and sets it back to null.
     */
    private VirtualDisplay mVirtualDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guarded because startCapturing registers as well, and registering the same subscriber
        // twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mMediaProjectionManager = (MediaProjectionManager) getApplicationContext()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);


        // Each enum extra must be present and spelled exactly as a constant name, because valueOf
        // throws on null or unknown text.
        mResoluTionEnum = ResoluTionEnum.valueOf(getIntent().getStringExtra("ResoluTionEnum"));
        mFpsEnum = FpsEnum.valueOf(getIntent().getStringExtra("FpsEnum"));
        mIFrameEnum = IFrameEnum.valueOf(getIntent().getStringExtra("IFrameEnum"));
        mBitrateEnum = BitrateEnum.valueOf(getIntent().getStringExtra("BitrateEnum"));
        mAudioBitrateEnum = AudioBitrateEnum.valueOf(getIntent().getStringExtra("AudioBitrateEnum"));
        isRecordAudio = getIntent().getBooleanExtra("recordAudio", true);
        mSaveFolderName = getIntent().getStringExtra("saveFolderName");

        // The audio lookup starts only after the video lookup reports, so startRecord runs only
        // once both arrays are assigned; the config builders index into both.
        Utils.findEncodersByTypeAsync("video/avc", new Utils.Callback() {
            @Override
            public void onResult(MediaCodecInfo[] infos) {
                RecordActivity.this.mAvcCodecInfos = infos;
                Utils.findEncodersByTypeAsync("audio/mp4a-latm", new Utils.Callback() {
                    @Override
                    public void onResult(MediaCodecInfo[] infos) {
                        RecordActivity.this.mAacCodecInfos = infos;

                        startRecord();
                    }
                });
            }
        });

    }


    /**
     * On Android Q and later onActivityResult does not call record() itself, so this handler is
     * what turns the saved consent into a projection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//这个注解代表 下面的事件发生后在主线程执行
    public void onMessageEvent(StartRcordBean startRcordBean) {
        record();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//这个注解代表 下面的事件发生后在主线程执行
    public void onMessageEvent(StopRecordBean StopRecordBean) {

        // Reports success with the file path before stopping, since stopRecorder clears mRecorder;
        // with no recorder the event is ignored.
        if (mRecorder != null) {
            if (YYRecordSDK.mOnRecordListener != null) {
                YYRecordSDK.mOnRecordListener.result(true, mRecorder.getSavedPath());
            }
            stopRecorder();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // A cancelled consent screen or missing data clears the recording flag and closes the
            // activity without building a projection.
            if (resultCode != Activity.RESULT_OK || data == null) {
                YYRecordSDK.mIsRecording = false;
                if (YYRecordSDK.mOnRecordListener != null) {
                    YYRecordSDK.mOnRecordListener.result(false, "未同意权限！");
                }
                finishMethod();
                return;
            }

            // On Q and later the consent is handed over through YYRecordSDK's static fields, and a
            // foreground service is started after a 500 ms delay instead of calling record() here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        YYRecordSDK.resultCode = resultCode;
                        YYRecordSDK.data = data;
                        Intent intent = new Intent(RecordActivity.this, CaptureScreenService.class);
                        startForegroundService(intent);
                    }
                }, 500);
            } else {
                YYRecordSDK.resultCode = resultCode;
                YYRecordSDK.data = data;
                record();
            }

        }
    }

    /**
     * Reads the consent from YYRecordSDK.resultCode and data, so it must run after
     * onActivityResult stored them. The flag is set before the projection is checked; the failure
     * branch clears it again through finishMethod.
     */
    private void record() {
        YYRecordSDK.mIsRecording = true;
        MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(YYRecordSDK.resultCode, YYRecordSDK.data);
        if (mediaProjection == null) {
            if (YYRecordSDK.mOnRecordListener != null) {
                YYRecordSDK.mOnRecordListener.result(false, "录屏失败！");
            }
            finishMethod();
            return;
        }
        mMediaProjection = mediaProjection;
        // The callback stops the recorder when the system ends the projection; release()
        // unregisters it before stopping the projection.
        mMediaProjection.registerCallback(mProjectionCallback, new Handler());
        startCapturing(mediaProjection);
    }


    /**
     * Exceptions are swallowed so a failing stopService does not reach the caller. stopRecorder
     * and most failure paths end here, which closes the activity.
     */
    private void finishMethod() {
        try {
            stopService(new Intent(RecordActivity.this, CaptureScreenService.class));
            YYRecordSDK.mIsRecording = false;
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCapturing(MediaProjection mediaProjection) {
        VideoEncodeConfig videoEncConfig = createVideoConfig();
        // With audio off no audio config is built, and ScreenRecorder then receives null for it.
        AudioEncodeConfig audioEncConfig = isRecordAudio ? createAudioConfig() : null; // audio can be null
        if (videoEncConfig == null) {
            if (YYRecordSDK.mOnRecordListener != null) {
                YYRecordSDK.mOnRecordListener.result(false, "录屏失败！");
            }
            finishMethod();
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // If the folder neither exists nor can be created, failure is reported; mRecorder is still
        // null at this point, so stopRecorder only finishes the activity.
        File dir = getSavingDir();
        if (!dir.exists() && !dir.mkdirs()) {
            if (YYRecordSDK.mOnRecordListener != null) {
                YYRecordSDK.mOnRecordListener.result(false, "录屏失败！");
            }
            stopRecorder();
            return;
        }
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        // The name is "Screenshots-" plus a timestamp in the yyyyMMdd-HHmmss pattern and the video
        // size; for example a 720x1280 config gives a name ending in "-720x1280.mp4".
        final File file = new File(dir, "Screenshots-" + format.format(new Date())
                + "-" + videoEncConfig.width + "x" + videoEncConfig.height + ".mp4");
        Log.d("@@", "Create recorder with :" + videoEncConfig + " \n " + audioEncConfig + "\n " + file);
        mRecorder = newRecorder(mediaProjection, videoEncConfig, audioEncConfig, file);
        // Checked again because record() can reach this point from the event handler without
        // passing startRecord's check; without permissions the new recorder is discarded via
        // cancelRecorder.
        if (hasPermissions()) {
            recordMethod();
        } else {
            cancelRecorder();
        }
    }

    private ScreenRecorder newRecorder(MediaProjection mediaProjection, VideoEncodeConfig video,
                                       AudioEncodeConfig audio, File output) {
        // The recorder receives the shared virtual display and the absolute output path.
        VirtualDisplay display = getOrCreateVirtualDisplay(mediaProjection, video);
        ScreenRecorder r = new ScreenRecorder(video, audio, display, output.getAbsolutePath());
        r.setCallback(new ScreenRecorder.Callback() {
            // Base time for the elapsed-time figure; the first callback whose timestamp is
            // positive fixes it.
            long startTime = 0;

            @Override
            public void onStop(Throwable error) {
                Log.d(TAG, "录屏onStop00000：");
                if (YYRecordSDK.mOnRecordListener != null) {
                    YYRecordSDK.mOnRecordListener.onStop();
                }
            }

            @Override
            public void onStart() {
                if (YYRecordSDK.mOnRecordListener != null) {
                    YYRecordSDK.mOnRecordListener.onStart();
                }
            }

            @Override
            public void onRecording(long presentationTimeUs) {
                if (startTime <= 0) {
                    startTime = presentationTimeUs;
                }
                // Converts microseconds to elapsed milliseconds: a startTime of 5,000,000 and a
                // presentationTimeUs of 7,500,000 give 2,500,000 / 1000 = 2500.
                long result = (presentationTimeUs - startTime) / 1000;
                if (YYRecordSDK.mOnRecordListener != null) {
                    YYRecordSDK.mOnRecordListener.onRecording(result);
                }
            }
        });
        return r;
    }

    private VirtualDisplay getOrCreateVirtualDisplay(MediaProjection mediaProjection, VideoEncodeConfig config) {
        if (mVirtualDisplay == null) {
            // The first call creates a display at the config size with dpi 1 and no surface; later
            // calls reuse it.
            mVirtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder-display0",
                    config.width, config.height, 1 /*dpi*/,
                    1,
                    null /*surface*/, null, null);
        } else {
            // resize if size not matched
            Point size = new Point();
            mVirtualDisplay.getDisplay().getSize(size);
            // Resizes only when the current size differs; for example an existing 1280x720 display
            // given a 720x1280 config is resized in place rather than recreated.
            if (size.x != config.width || size.y != config.height) {
                mVirtualDisplay.resize(config.width, config.height, 1);
            }
        }
        return mVirtualDisplay;
    }

    private VideoEncodeConfig createVideoConfig() {
        //选择的编码器
        int selectVideoCodecIndex = 0;
        // The choice depends only on the count: exactly three AVC encoders picks the third, and
        // any other count picks the first.
        if (mAvcCodecInfos.length == 3) {
            selectVideoCodecIndex = 2;
        }
        final String codecName1 = mAvcCodecInfos[selectVideoCodecIndex].getName();
        if (codecName1 == null) {
            return null;
        }
        Log.d("RecordActivit00", codecName1);
        final String mime = "video/avc";
        int[] selectedWithAndHeight = getSelectedWithHeight();
        // Width comes from the enum's Y and height from its X, because the array holds X then Y; X
        // 1280 and Y 720 give a config 720 wide and 1280 high.
        int width = selectedWithAndHeight[1];
        int height = selectedWithAndHeight[0];
        int frameRate = mFpsEnum.getValue();
        int iframe = mIFrameEnum.getValue();
        int bitrate = mBitrateEnum.getValue();
        Log.d("RecordActivit00", width + ":" + height + ":" + frameRate + ":" + iframe + ":" + bitrate);
        // The profile level is derived from the first encoder, which can differ from the encoder
        // chosen above when there are three.
        final MediaCodecInfo.CodecProfileLevel codecProfileLevel = getSelectedProfileLevel();
        return new VideoEncodeConfig(width, height, bitrate,
                frameRate, iframe, codecName1, mime, codecProfileLevel);
    }

    private MediaCodecInfo.CodecProfileLevel getSelectedProfileLevel() {
        final String encoder = mAvcCodecInfos[0].getName();
        String profileLevel = null;
        // Both branches yield "Default": null gives it directly, and a non-null list always starts
        // with "Default", so index 0 picks it.
        final String[] profileLevels = onVideoCodecSelected(encoder);
        if (profileLevels == null) {
            profileLevel = "Default";
        } else {
            profileLevel = profileLevels[0];
        }
        return Utils.toProfileLevel(profileLevel);
    }

    private String[] onVideoCodecSelected(final String name) {
        final MediaCodecInfo codecInfo = getVideoCodecInfo(name);
        return codecInfo != null ? resetAvcProfileLevelAdapter(
                codecInfo.getCapabilitiesForType("video/avc")) : null;
    }

    /**
     * Builds a list with "Default" at index 0 followed by one string per supported level, so three
     * levels give a four-entry array; no levels gives null.
     */
    private String[] resetAvcProfileLevelAdapter(final MediaCodecInfo.CodecCapabilities caps) {
        final MediaCodecInfo.CodecProfileLevel[] levels = caps.profileLevels;
        if (levels == null || levels.length == 0) {
            return null;
        }
        final String[] profiles = new String[levels.length + 1];
        profiles[0] = "Default";
        for (int i = 0; i < levels.length; i++) {
            profiles[i + 1] = Utils.avcProfileLevelToString(levels[i]);
        }
        return profiles;
    }

    private MediaCodecInfo getVideoCodecInfo(final String name) {
        if (name == null) {
            return null;
        }
        // Falls back to a synchronous lookup if the asynchronous result has not been stored yet.
        if (mAvcCodecInfos == null) {
            mAvcCodecInfos = Utils.findEncodersByType("video/avc");
        }
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < mAvcCodecInfos.length; i++) {
            final MediaCodecInfo info = mAvcCodecInfos[i];
            if (info.getName().equals(name)) {
                codecInfo = info;
                break;
            }
        }
        // Returns the first encoder whose name matches exactly, or null when none does.
        return codecInfo != null ? codecInfo : null;
    }

    private int[] getSelectedWithHeight() {
        return new int[]{mResoluTionEnum.getX(), mResoluTionEnum.getY()};
    }

    private AudioEncodeConfig createAudioConfig() {
        //选择的编码器,也是获取支持的aac编码器
        final String codecName = mAacCodecInfos[0].getName();
        if (codecName == null) {
            return null;
        }
        final String mime = "audio/mp4a-latm";
        int bitrate = mAudioBitrateEnum.getValue();
        int samplerate = getSelectedAudioSampleRate();

        // Uses the chosen bitrate, the first supported sample rate, and 1 for each of the last two
        // constructor arguments.
        return new AudioEncodeConfig(codecName, mime, bitrate, samplerate, 1, 1);
    }

    private int getSelectedAudioSampleRate() {
        final String codecName = mAacCodecInfos[0].getName();
        final MediaCodecInfo codecInfo = getAudioCodecInfo(codecName);
        // Takes the first rate the encoder reports, or 0 when no AAC encoder has that name.
        return codecInfo != null ? resetSampleRateAdapter(
                codecInfo.getCapabilitiesForType("audio/mp4a-latm")).get(0) : 0;
    }

    private List<Integer> resetSampleRateAdapter(final MediaCodecInfo.CodecCapabilities caps) {
        final int[] sampleRates = caps.getAudioCapabilities().getSupportedSampleRates();
        final List<Integer> sampleRateList = new ArrayList<Integer>(sampleRates.length);
        for (int i = 0; i < sampleRates.length; i++) {
            sampleRateList.add(sampleRates[i]);
        }
        return sampleRateList;
    }

    private MediaCodecInfo getAudioCodecInfo(final String name) {
        if (name == null) {
            return null;
        }
        if (mAacCodecInfos == null) {
            mAacCodecInfos = Utils.findEncodersByType("audio/mp4a-latm");
        }
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < mAacCodecInfos.length; i++) {
            final MediaCodecInfo info = mAacCodecInfos[i];
            if (info.getName().equals(name)) {
                codecInfo = info;
                break;
            }
        }
        return codecInfo != null ? codecInfo : null;
    }

    private File getSavingDir() {
        try {
            // A null or empty folder name uses internal storage. Otherwise a folder under the
            // external storage root is created if absent, and any exception falls back to internal
            // storage.
            if (TextUtils.isEmpty(mSaveFolderName)) {
                return getFilesDir();
            } else {
                File file = new File(Environment.getExternalStorageDirectory() + "/" + mSaveFolderName);
                if (!file.exists()) {
                    file.mkdirs();
                }
                return file;
            }
        } catch (Exception e) {
            return getFilesDir();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            int granted = PackageManager.PERMISSION_GRANTED;
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so OR-ing all results stays 0
            // only when each one was granted; one denial makes it -1, and an empty array counts as
            // granted.
            for (int r : grantResults) {
                granted |= r;
            }
            if (granted == PackageManager.PERMISSION_GRANTED) {
                requestMediaProjection();
            } else {
                if (YYRecordSDK.mOnRecordListener != null) {
                    YYRecordSDK.mOnRecordListener.result(false, "权限未同意！");
                }
                finishMethod();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Events are unregistered before release(), whose stopRecorder call finishes the activity
        // before the display and projection are freed.
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        release();
    }

    private void release() {
        try {
            Log.d(TAG, "stopRecorder002");
            stopRecorder();
            if (mVirtualDisplay != null) {
                // The surface is detached before the display is released. The projection callback
                // is removed before stop(), so the projection's onStop here does not reach
                // stopRecorder again.
                mVirtualDisplay.setSurface(null);
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.unregisterCallback(mProjectionCallback);
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends the recording when the projection stops from outside; it does nothing when no recorder
     * exists.
     */
    private MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            if (mRecorder != null) {
                Log.d(TAG, "stopRecorder003");
                stopRecorder();
            }
        }
    };

    private void requestMediaProjection() {
        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    /**
     * Acts as a toggle. With a recorder present it reports the saved path and stops; otherwise it
     * requests permissions, asks for capture consent, or reuses an existing projection.
     */
    private void startRecord() {
        if (mRecorder != null) {
            if (YYRecordSDK.mOnRecordListener != null) {
                YYRecordSDK.mOnRecordListener.result(true, mRecorder.getSavedPath());
            }
            stopRecorder();

            Log.d(TAG, "stopRecorder001");
        } else if (hasPermissions()) {
            if (mMediaProjection == null) {
                requestMediaProjection();
            } else {
                startCapturing(mMediaProjection);
            }
        } else {
            // Before Android M runtime permissions cannot be requested, so a missing permission is
            // only reported and the activity is not finished.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions();
            } else {
                if (YYRecordSDK.mOnRecordListener != null) {
                    YYRecordSDK.mOnRecordListener.result(false, "未同意权限！");
                }
            }
        }
    }


    private void recordMethod() {
        if (mRecorder == null) return;
        // Starts encoding, then moves the task to the back so this activity is no longer in front
        // while recording.
        mRecorder.start();
        moveTaskToBack(true);
    }

    /**
     * Ends the activity through finishMethod even when no recorder exists. If quit throws, the
     * exception is swallowed and mRecorder is not reset.
     */
    private void stopRecorder() {
        try {
            if (mRecorder != null) {
                mRecorder.quit();
            }
            mRecorder = null;

            finishMethod();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelRecorder() {
        if (mRecorder == null) return;
        stopRecorder();
    }

    private void requestPermissions() {
        // WRITE_EXTERNAL_STORAGE is always requested and RECORD_AUDIO only when audio is on, which
        // matches the set hasPermissions checks.
        final String[] permissions = isRecordAudio
                ? new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}
                : new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean showRequest = false;
        for (String per : permissions) {
            // The rationale dialog is shown if any permission needs one; its cancel button reports
            // failure and closes the activity.
            showRequest |= shouldShowRequestPermissionRationale(per);
        }
        if (!showRequest) {
            requestPermissions(permissions, REQUEST_PERMISSIONS);
        } else {
            //申请mic権限
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.using_your_mic_to_record_audio))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(permissions, REQUEST_PERMISSIONS);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (YYRecordSDK.mOnRecordListener != null) {
                                YYRecordSDK.mOnRecordListener.result(false, "权限未同意！");
                            }
                            finishMethod();
                        }
                    })
                    .create()
                    .show();
        }
    }

    private boolean hasPermissions() {
        final PackageManager pm = getPackageManager();
        final String packageName = getPackageName();
        // Same OR test as onRequestPermissionsResult: any denied permission makes the result -1,
        // so true comes back only when every checked permission is granted.
        int result = 0;
        if (isRecordAudio) {
            result |= pm.checkPermission(Manifest.permission.RECORD_AUDIO, packageName);
        }
        result |= pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);
        return result == PackageManager.PERMISSION_GRANTED;
    }

}
