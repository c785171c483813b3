// BackgroundExecutor: runs tasks on background threads.
package com.brabevel.yygiflibrary.Core;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so tasks never wait in a
     * queue.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
