package com.brabevel.yyscreenrecordlibrary.Core;

/**
 * EventBus event posted by YYRecordSDK.stopRecod; RecordActivity then stops the recording.
 */
public class StopRecordBean {
    private final boolean stop;

    public StopRecordBean(boolean stop) {
        this.stop = stop;
    }
}
