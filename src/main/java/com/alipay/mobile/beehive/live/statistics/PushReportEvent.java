/*
 * Flat record of one push monitoring event. The constructor fixes monitorType and the caller fills
 * the other public fields. toString renders them all as one JSON object via fastjson.
 */
package com.alipay.mobile.beehive.live.statistics;

import com.alibaba.fastjson.JSON;

/**
 * The parameters of one push monitoring event (see PushStatistics).
 */
public class PushReportEvent {
    public String monitorType;
    public String productType;
    public String businessId;
    public String sourceAppId;
    public String serviceScore;
    public String destUrl;
    public String pushMode;
    public String aspectRatio;
    public String videoEncoderType;
    public String audioEncoderType;
    /**
     * The int counters from here on default to 0, so a counter left unset is reported as 0 rather
     * than left out.
     */
    public int statusCode;
    public int currentBitrate;
    public int currentFps;
    public int currentNetSpeed;
    public int congestionTimes;
    public int congestionDuration;
    public int netBufferTime;
    public int videoEncoderQueueLength;
    public int audioEncoderQueueLength;
    public int droppedFrames;

    public PushReportEvent(String monitorType) {
        this.monitorType = monitorType;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
