/*
 * Gives callers two shared thread pools for background work and a handler bound to the Android
 * main thread.
 */
package com.baidu.vr.phoenix.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    private static final ExecutorService unboundedExecutor;
    private static final ExecutorService boundedExecutor;
    private static final Handler mainHandler;

    static {
        // Ten fixed threads and a queue of 100; once both are full, execute throws
        // RejectedExecutionException under the pool's default abort policy.
        boundedExecutor = new ThreadPoolExecutor(10, 10, 20, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100));
        // Eleven fixed threads with an unbounded queue, so tasks wait instead of being rejected.
        unboundedExecutor = new ThreadPoolExecutor(10 + 1, 10 + 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void executeBounded(Runnable runnable) {
        boundedExecutor.execute(runnable);
    }

    public static void executeUnbounded(Runnable runnable) {
        unboundedExecutor.execute(runnable);
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    public static void runOnMainThread(Runnable runnable) {
        // Runs synchronously when already on the main thread, otherwise queues it on the main
        // looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

}
