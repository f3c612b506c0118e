/*
 * Static start stamp shared across the process; each call to start overwrites it.
 */
package com.youku.playerservice.statistics;

/** When the latest play was asked for, in ms of the monotonic clock. */
public class ATPlayerTimeTrack {
    public static long startTime;

    public static void start() {
        startTime = System.nanoTime() / 1000000;
    }
}
