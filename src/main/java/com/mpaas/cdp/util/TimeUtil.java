/*
 * Keeps the server clock as an offset from the device clock, so the server time keeps moving
 * forward between server answers.
 */
package com.mpaas.cdp.util;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mpaas.cdp.api.MCdpApi;

/**
 * Time of the ads: the device clock, and the server's clock as the ad server's answers tell it.
 * Each time the server's time is learned, the time service's local broadcast
 * SERVER_TIME_UPDATED goes out (TimeHelper re-renders the slots that waited for it).
 */
public class TimeUtil {

    public static final String SERVER_TIME_UPDATED = "com.alipay.mobile.timeservice.SERVER_TIME_UPDATED";

    private static volatile long serverOffset;
    private static volatile boolean serverTimeKnown;

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The server's time now, or 0 while no server answer has told it. */
    public static long getServerTime() {
        return serverTimeKnown ? System.currentTimeMillis() + serverOffset : 0;
    }

    public static void setServerTime(long serverTime) {
        // The offset is written before the flag, and both are volatile, so a reader that sees the
        // flag as true also sees this offset. Example: a server time of 1,000,500 at local
        // 1,000,000 gives an offset of 500, so at local 1,002,000 getServerTime returns 1,002,500.
        serverOffset = serverTime - System.currentTimeMillis();
        serverTimeKnown = true;
        LocalBroadcastManager.getInstance(MCdpApi.API.api().getApplicationContext()).sendBroadcast(new Intent(SERVER_TIME_UPDATED));
    }
}
