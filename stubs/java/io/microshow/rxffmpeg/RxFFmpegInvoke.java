// Stand-in for RxFFmpeg (not served by the registries here): runs Debian's ffmpeg/ffprobe with the
// same arguments as a process and reports to the subscriber on the main thread.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

public class RxFFmpegInvoke {

    //onError 带上 ffmpeg 输出的最后几行
    private static final int ERROR_LINES = 5;

    private static final RxFFmpegInvoke ourInstance = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return ourInstance;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile Process mProcess;
    private volatile boolean mExit;

    private RxFFmpegInvoke() {
    }

    /**
     * 命令在 subscribe 时于后台线程执行，command[0] 为 "ffmpeg"
     */
    public Command runCommandRxJava(String[] command) {
        return new Command(command);
    }

    public class Command {
        private final String[] mCommand;

        Command(String[] command) {
            mCommand = command;
        }

        public void subscribe(final RxFFmpegSubscriber subscriber) {
            mExit = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execute(mCommand, subscriber);
                }
            }, "rxffmpeg").start();
        }
    }

    private void execute(String[] command, final RxFFmpegSubscriber subscriber) {
        final LinkedList<String> lines = new LinkedList<>();
        int code;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            mProcess = process;
            // exit() may have come before the process was there to end.
            if (mExit) {
                process.destroy();
            }
            code = read(process, lines, ERROR_LINES);
        } catch (IOException | InterruptedException e) {
            lines.add(String.valueOf(e.getMessage()));
            code = -1;
        } finally {
            mProcess = null;
        }
        final int exitCode = code;
        final boolean canceled = mExit;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    subscriber.onCancel();
                } else if (exitCode == 0) {
                    subscriber.onFinish();
                } else {
                    // In this stub a failure is a non-zero exit code of the ffmpeg process or an
                    // exception while starting or reading it, and the message is its last
                    // ERROR_LINES lines of merged output or the exception text, unlike RxFFmpeg,
                    // which runs ffmpeg in-process through its native library.
                    subscriber.onError(TextUtils.join("\n", lines));
                }
            }
        });
    }

    /**
     * 结束正在执行的命令，订阅者收到 onCancel
     */
    public void exit() {
        mExit = true;
        Process process = mProcess;
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * 用 ffprobe 读取媒体信息，返回其输出文本
     */
    public String getMediaInfo(String path) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_format", "-show_streams", path)
                .redirectErrorStream(true).start();
        LinkedList<String> lines = new LinkedList<>();
        read(process, lines, Integer.MAX_VALUE);
        return TextUtils.join("\n", lines);
    }

    /**
     * Closes the process's input, keeps its last max output lines and waits for its exit code.
     */
    private static int read(Process process, LinkedList<String> lines, int max) throws IOException, InterruptedException {
        process.getOutputStream().close();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
            if (lines.size() > max) {
                lines.removeFirst();
            }
        }
        return process.waitFor();
    }
}
