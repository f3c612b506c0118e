// Stand-in for the UPS client's log hook: its log lines go to the worker the app sets (see Logger).
package com.youku.upsplayer.util;

import com.youku.player.util.LogProxy;

public class UpsLogProxy {

    /** The same worker as the player service's (LogProxy), set here for the UPS client's lines. */
    public interface LogProxyWorker extends LogProxy.LogProxyWorker {
    }

    private static final UpsLogProxy INSTANCE = new UpsLogProxy();
    private volatile LogProxyWorker worker;

    public static UpsLogProxy getInstance() {
        return INSTANCE;
    }

    public void setProxy(LogProxyWorker worker) {
        this.worker = worker;
    }

    LogProxyWorker getProxy() {
        return worker;
    }
}
