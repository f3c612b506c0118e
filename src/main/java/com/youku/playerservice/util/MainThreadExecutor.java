/*
 * One Handler bound to the main looper serves both methods, so an instance may be created on any
 * thread.
 */
package com.youku.playerservice.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs tasks on the main thread: post queues one, execute runs it at once when already there. */
public class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable task) {
        handler.post(task);
    }

    @Override
    public void execute(Runnable task) {
        // Comparing loopers detects the main thread; running inline there skips the trip through
        // the queue that post always takes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
