/*
 * Runs submitted tasks on one shared cached thread pool, which starts threads as needed and reuses
 * idle ones.
 */
package com.mpaas.mobile.beehive.lottie.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiThreadUtils {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runOnBackgroundThread(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
