// Stand-in for the mobile framework's ordered executor: tasks submitted under one key run one
// after the other, in order, on a thread of their own; different keys run side by side.
package com.alipay.mobile.framework.service.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OrderedExecutor {

    private final Map<String, ExecutorService> mQueues = new ConcurrentHashMap<>();

    public void submit(String key, Runnable task) {
        mQueues.computeIfAbsent(key, k -> Executors.newSingleThreadExecutor(r -> new Thread(r, k))).execute(task);
    }
}
