/*
 * A reusable record of one stall: its duration is derived from the two timestamps on demand, and
 * reset zeroes every field before reuse.
 */
package com.youku.playerservice.statistics.data;

/** One stall: when it began and ended (ms), where the video was, and the gap since the last one. */
public class Impairment {
    public long startTime;
    public long endTime;
    public int position;
    public long interval;

    /**
     * The long difference is widened to double.
     */
    public double getDuration() {
        return endTime - startTime;
    }

    public void reset() {
        startTime = 0;
        endTime = 0;
        position = 0;
        interval = 0;
    }
}
