// Stand-in for RxFFmpeg's subscriber (RxFFmpeg is not served by the registries here): the callbacks
// RxFFmpegInvoke's stand-in calls on the main thread. onProgress is never called (ffmpeg's progress
// is not parsed; the callers only log it).
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
