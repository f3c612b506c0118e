/*
 * Keeps one lazily created, process-wide executor that runs tasks one at a time in the order they
 * were added. stopThreadPool lets the queue drain and drops the shared reference, so the next
 * getInstantiation builds a fresh pool.
 */
package com.galdarix.smart.manufacture.bluetooth;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池（蓝牙连接等）
 */
public class ThreadPool {

    private static ThreadPool threadPool;

    // One thread, so queued tasks (e.g. opening a port) run in the order they were added.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ThreadPool() {
    }

    /**
     * Synchronized on the class, the same lock stopThreadPool takes, so creating and clearing
     * never interleave and only one pool is current at a time.
     */
    public static synchronized ThreadPool getInstantiation() {
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }

    public void addTask(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Lets queued tasks finish, takes no new ones; the next getInstantiation() makes a new pool.
     */
    public void stopThreadPool() {
        executor.shutdown();
        synchronized (ThreadPool.class) {
            // A caller still holding an older, already stopped pool cannot clear a newer one.
            if (threadPool == this) {
                threadPool = null;
            }
        }
    }
}
