package com.brabevel.yyscreenrecordlibrary.Core;

/**
 * EventBus event posted by CaptureScreenService once it runs in the foreground; RecordActivity
 * then starts recording.
 */
public class StartRcordBean {
}
