/*
 * Routes the module's logging through the provider's log api and maps the usual levels onto its
 * two methods: i and v go to debug, and w goes to error.
 */
package com.mpaas.cdp.util;

import com.mpaas.cdp.api.MCdpApi;

/**
 * The module's log: every line goes to the log api of the provider (MCdpApi) under one tag.
 */
public class AdLog {

    private static final String TAG = "mcdp";

    public static void d(String msg) {
        MCdpApi.API.api().getCdpLogApi().d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // The caller's tag does not replace the module tag but is put in front of the message, so
        // d("Slot", "shown") logs "Slot shown" under mcdp.
        MCdpApi.API.api().getCdpLogApi().d(TAG, tag + " " + msg);
    }

    public static void i(String msg) {
        d(msg);
    }

    public static void v(String msg) {
        d(msg);
    }

    public static void w(String msg) {
        MCdpApi.API.api().getCdpLogApi().e(TAG, msg);
    }

    public static void w(String tag, String msg) {
        w(tag + " " + msg);
    }

    public static void w(Throwable t) {
        e(t);
    }

    public static void w(String msg, Throwable t) {
        e(msg, t);
    }

    public static void e(String msg) {
        MCdpApi.API.api().getCdpLogApi().e(TAG, msg);
    }

    public static void e(Throwable t) {
        // Logs the throwable with an empty message.
        e("", t);
    }

    public static void e(String msg, Throwable t) {
        MCdpApi.API.api().getCdpLogApi().e(TAG, msg, t);
    }
}
