// Stand-in for the mobile framework's task scheduling service: an ordered executor (tasks of one
// key run one after the other, off the main thread) and thread pools by urgency.
package com.alipay.mobile.framework.service.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskScheduleService {

    public enum ScheduleType {
        URGENT
    }

    private final OrderedExecutor mOrderedExecutor = new OrderedExecutor();

    public OrderedExecutor acquireOrderedExecutor() {
        return mOrderedExecutor;
    }

    /** A pool of up to four threads for tasks of that type. */
    public ThreadPoolExecutor acquireExecutor(ScheduleType type) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
