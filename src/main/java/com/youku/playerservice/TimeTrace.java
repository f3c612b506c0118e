/*
 * A static, process-wide timer that records the milliseconds between named steps in a
 * semicolon-separated log. start clears the log and the timestamps but leaves totalInterval and
 * markerCount as they were. Each mark appends "tag:step;" and adds the step to totalInterval, and
 * getTrace returns the log text.
 */
package com.youku.playerservice;

import com.youku.player.util.Logger;

@Deprecated
public class TimeTrace {
    
    public static boolean enabled = true;
    
    public static long markerCount = 0;
    
    public static long pausedTime = 0;
    
    public static long totalInterval = 0;
    
    private static boolean tracing;
    private static boolean traceAborted;
    public static long lastTimestamp;
    
    private static StringBuffer traceLog;
    
    public static long startTime;

    /**
     * DelegateStartDone这一步的耗时需要减去的偏移量
     */
    public static long delegateStartOffset;
    
    public static void start() {
        tracing = true;
        traceAborted = false;
        traceLog = new StringBuffer();
        lastTimestamp = System.currentTimeMillis();
        startTime = lastTimestamp = System.currentTimeMillis();
        delegateStartOffset = 0;
        Logger.d("PlayFlow_TRACE", "start trace");
    }
    
    public static void mark(String tag) {
        if (tracing) {
            long now = System.currentTimeMillis();
            long step = now - lastTimestamp;
            // 计算DelegateStartDone这一步的耗时时减去偏移量
            if("DelegateStartDone".equals(tag)){
                step = step - delegateStartOffset;
            }
            traceLog.append(tag + ":");
            traceLog.append(step + ";");
            totalInterval += step;
            Logger.d("PlayFlow_TRACE", tag + " : " + step);
            lastTimestamp = now;
        } else {
            // Marks made before start are only logged, and nothing is recorded.
            Logger.d("PlayFlow_TRACE", tag + " unstarted ");
        }
    }
    
    public static String getTrace() {
        if (traceLog != null)
            return traceLog.toString();
        else
            return "";
    }
}
