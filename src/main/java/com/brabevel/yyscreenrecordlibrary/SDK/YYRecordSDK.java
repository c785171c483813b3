/*
 * Starts screen recording by launching RecordActivity with the chosen encoding settings as intent
 * extras, and stops it by posting a StopRecordBean on the default EventBus. One shared instance is
 * used, while the recording flag, listener, resultCode and data are public static fields that
 * other code reads or sets. This class never sets mIsRecording itself.
 */
package com.brabevel.yyscreenrecordlibrary.SDK;

import android.content.Context;
import android.content.Intent;

import com.brabevel.yyscreenrecordlibrary.Core.RecordActivity;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.AudioBitrateEnum;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.BitrateEnum;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.FpsEnum;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.IFrameEnum;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.ResoluTionEnum;
import com.brabevel.yyscreenrecordlibrary.Core.StopRecordBean;

import org.greenrobot.eventbus.EventBus;

public class YYRecordSDK {
    public static int resultCode;
    public static Intent data;
    public static boolean mIsRecording = false;
    private Intent mIntent;
    /**
     * Replaced on each start that passes the recording check, so only the latest caller's listener
     * is reachable from other code.
     */
    public static OnRecordListener mOnRecordListener;

    private static final YYRecordSDK ourInstance = new YYRecordSDK();

    public static YYRecordSDK getInstance() {
        return ourInstance;
    }

    private YYRecordSDK() {
    }

    /**
     * 开始录屏，正在录制时不做任何处理
     * @param saveFolderName 保存文件夹名称
     * @param ResoluTionEnum 分辨率
     * @param FpsEnum 帧率
     * @param IFrameEnum i帧间隔
     * @param BitrateEnum 比特率
     * @param recordAudio 是否录制声音
     * @param AudioBitrateEnum 音频比特率
     * @param listener 录屏回调
     */
    public void startRecord(Context context, String saveFolderName, ResoluTionEnum ResoluTionEnum,
                            FpsEnum FpsEnum, IFrameEnum IFrameEnum, BitrateEnum BitrateEnum,
                            boolean recordAudio, AudioBitrateEnum AudioBitrateEnum, OnRecordListener listener) {
        // While a recording is flagged, the call is ignored entirely: no activity starts and the
        // earlier listener stays in place.
        if (!mIsRecording) {
            mOnRecordListener = listener;
            mIntent = new Intent(context, RecordActivity.class);
            mIntent.putExtra("saveFolderName", saveFolderName);
            // Enums travel as their toString names, so the receiving side must map the strings
            // back; a null enum argument throws NullPointerException here.
            mIntent.putExtra("ResoluTionEnum", ResoluTionEnum.toString());
            mIntent.putExtra("FpsEnum", FpsEnum.toString());
            mIntent.putExtra("IFrameEnum", IFrameEnum.toString());
            mIntent.putExtra("BitrateEnum", BitrateEnum.toString());
            mIntent.putExtra("recordAudio", recordAudio);
            mIntent.putExtra("AudioBitrateEnum", AudioBitrateEnum.toString());
            // Needed when context is not an Activity, such as an application context; Android
            // rejects starting an activity from one without this flag.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }
    }


    /**
     * 是否正在录制
     */
    public boolean isRecordIng() {
        return mIsRecording;
    }


    /**
     * 调用该方法，结束录制
     */
    public void stopRecod() {
        // Only posts the event without checking mIsRecording, so it has an effect only if a
        // StopRecordBean subscriber is registered.
        StopRecordBean stopRecordBean = new StopRecordBean(true);
        EventBus.getDefault().post(stopRecordBean);
    }


    public interface OnRecordListener {

        /**
         * 开始
         */
        void onStart();

        /**
         * 录制中...
         */
        void onRecording(long ms);

        /**
         * 结束
         */
        void onStop();

        /**
         * 录制结果
         *
         * @param isSuccess 是否成功
         * @param msg       结果信息
         */
        void result(boolean isSuccess, String msg);

    }
}
