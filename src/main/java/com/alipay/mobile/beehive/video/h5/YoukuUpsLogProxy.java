/*
 * Routes log calls from the upsplayer library's UpsLogProxy into LogUtils, prefixing each caller
 * tag with "[Youku-Ups]" so these lines can be told apart from the main player log adapter's.
 * Every method returns 0. Only the error overload with a Throwable forwards it; the other
 * throwable overloads log just the message.
 */
package com.alipay.mobile.beehive.video.h5;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.youku.upsplayer.util.UpsLogProxy;

/**
 * 优酷SDK日志系统实现
 *
 */
public class YoukuUpsLogProxy implements UpsLogProxy.LogProxyWorker
{
    /**
     * Tag "X" becomes "[Youku-Ups]X"; the returned 0 carries no count or status.
     */
    @Override
    public int v(String tag, String msg)
    {
        LogUtils.verbose("[Youku-Ups]" + tag, msg);
        return 0;
    }

    @Override
    public int v(String tag, String msg, Throwable tr)
    {
        LogUtils.verbose("[Youku-Ups]" + tag, msg);
        return 0;
    }

    @Override
    public int d(String tag, String msg)
    {
        LogUtils.debug("[Youku-Ups]" + tag, msg);
        return 0;
    }

    @Override
    public int d(String tag, String msg, Throwable tr)
    {
        LogUtils.debug("[Youku-Ups]" + tag, msg);
        return 0;
    }

    @Override
    public int i(String tag, String msg)
    {
        LogUtils.info("[Youku-Ups]" + tag, msg);
        return 0;
    }

    @Override
    public int i(String tag, String msg, Throwable tr)
    {
        LogUtils.info("[Youku-Ups]" + tag, msg);
        return 0;
    }

    @Override
    public int w(String tag, String msg)
    {
        LogUtils.warn("[Youku-Ups]" + tag, msg);
        return 0;
    }

    @Override
    public int w(String tag, String msg, Throwable tr)
    {
        LogUtils.warn("[Youku-Ups]" + tag, msg);
        return 0;
    }

    @Override
    public int e(String tag, String msg)
    {
        LogUtils.error("[Youku-Ups]" + tag, msg);
        return 0;
    }

    @Override
    public int e(String tag, String msg, Throwable tr)
    {
        // Keeps the stack trace by passing tr through.
        LogUtils.error("[Youku-Ups]" + tag, msg, tr);
        return 0;
    }
}
