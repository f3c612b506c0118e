// Stand-in for the player service's log hook: its log lines go to the worker the app sets (see Logger).
package com.youku.player.util;

public class LogProxy {

    public interface LogProxyWorker {
        int v(String tag, String msg);

        int v(String tag, String msg, Throwable tr);

        int d(String tag, String msg);

        int d(String tag, String msg, Throwable tr);

        int i(String tag, String msg);

        int i(String tag, String msg, Throwable tr);

        int w(String tag, String msg);

        int w(String tag, String msg, Throwable tr);

        int e(String tag, String msg);

        int e(String tag, String msg, Throwable tr);
    }

    private static final LogProxy INSTANCE = new LogProxy();
    private volatile LogProxyWorker worker;

    public static LogProxy getInstance() {
        return INSTANCE;
    }

    public void setProxy(LogProxyWorker worker) {
        this.worker = worker;
    }

    LogProxyWorker getProxy() {
        return worker;
    }
}
