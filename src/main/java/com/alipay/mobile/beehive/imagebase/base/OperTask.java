/*
 * Base for image operations. A subclass receives a Context at construction, which is kept in
 * mContext. It implements run, and it implements isValid, which callers can check before running
 * the task.
 */
package com.alipay.mobile.beehive.imagebase.base;

import android.content.Context;

/**
 * An operation on an image that reports to its listener. It is a Runnable: the caller runs it on
 * the thread it chooses (an executor of TaskScheduleService, for instance).
 */
public abstract class OperTask implements Runnable {

    protected Context mContext;

    public OperTask(Context context) {
        this.mContext = context;
    }

    /**
     * Whether the operation has what it needs to run.
     */
    public abstract boolean isValid();
}
