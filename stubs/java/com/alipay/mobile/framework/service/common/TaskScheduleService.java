// Stand-in for the mobile framework's task scheduler, written from its callers: one thread pool
// per schedule type, created on first use, and an ordered executor (tasks of one key run one after
// the other, off the main thread).
package com.alipay.mobile.framework.service.common;

import android.os.Bundle;

import com.alipay.mobile.framework.service.CommonService;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskScheduleService extends CommonService {

    public enum ScheduleType {
        URGENT, IO
    }

    private final Map<ScheduleType, ThreadPoolExecutor> executors = new EnumMap<>(ScheduleType.class);
    private final OrderedExecutor orderedExecutor = new OrderedExecutor();

    public synchronized ThreadPoolExecutor acquireExecutor(ScheduleType type) {
        ThreadPoolExecutor executor = executors.get(type);
        if (executor == null) {
            executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            executor.allowCoreThreadTimeOut(true);
            executors.put(type, executor);
        }
        return executor;
    }

    public OrderedExecutor acquireOrderedExecutor() {
        return orderedExecutor;
    }

    @Override
    protected void onCreate(Bundle params) {
    }

    @Override
    protected void onDestroy(Bundle params) {
    }
}
