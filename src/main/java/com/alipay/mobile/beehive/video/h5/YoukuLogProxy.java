/*
 * Routes the player library's log calls into LogUtils, putting a "[Youku]" prefix before the
 * caller's tag. Every method returns 0 whatever happens. Only the error overload that takes a
 * Throwable passes it on; the other overloads that take one log the message alone.
 */
package com.alipay.mobile.beehive.video.h5;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.youku.player.util.LogProxy;

/**
 * 优酷SDK日志系统实现
 *
 */
public class YoukuLogProxy implements LogProxy.LogProxyWorker
{
    /**
     * For example, tag "Net" is logged under "[Youku]Net"; the returned 0 carries no count or
     * status.
     */
    @Override
    public int v(String tag, String msg)
    {
        LogUtils.verbose("[Youku]" + tag, msg);
        return 0;
    }

    @Override
    public int v(String tag, String msg, Throwable tr)
    {
        LogUtils.verbose("[Youku]" + tag, msg);
        return 0;
    }

    @Override
    public int d(String tag, String msg)
    {
        LogUtils.debug("[Youku]" + tag, msg);
        return 0;
    }

    @Override
    public int d(String tag, String msg, Throwable tr)
    {
        LogUtils.debug("[Youku]" + tag, msg);
        return 0;
    }

    @Override
    public int i(String tag, String msg)
    {
        LogUtils.info("[Youku]" + tag, msg);
        return 0;
    }

    @Override
    public int i(String tag, String msg, Throwable tr)
    {
        LogUtils.info("[Youku]" + tag, msg);
        return 0;
    }

    @Override
    public int w(String tag, String msg)
    {
        LogUtils.warn("[Youku]" + tag, msg);
        return 0;
    }

    @Override
    public int w(String tag, String msg, Throwable tr)
    {
        LogUtils.warn("[Youku]" + tag, msg);
        return 0;
    }

    @Override
    public int e(String tag, String msg)
    {
        LogUtils.error("[Youku]" + tag, msg);
        return 0;
    }

    @Override
    public int e(String tag, String msg, Throwable tr)
    {
        // Uses the three-argument LogUtils.error so the stack trace is kept.
        LogUtils.error("[Youku]" + tag, msg, tr);
        return 0;
    }
}
