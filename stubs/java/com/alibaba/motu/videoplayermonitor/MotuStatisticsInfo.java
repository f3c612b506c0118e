// Stand-in for the video monitor's measures of one play, in ms and per second; they become the
// measures of a report.
package com.alibaba.motu.videoplayermonitor;

import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;

import java.util.HashMap;
import java.util.Map;

public class MotuStatisticsInfo {
    public double avgVideoBitrate;
    public double bufferLatency;
    public double cdnUrlReqDuration;
    public double duration;
    public double impairmentDuration;
    public double impairmentFrequency;
    public double videoFirstFrameDuration;
    public double videoFrameRate;
    public double videoPlayDuration;
    public Map<String, Double> extStatisticsData = new HashMap<>();

    public Map<String, Double> toMap() {
        return MotuMediaBase.fieldsAsNumbers(this, extStatisticsData);
    }
}
