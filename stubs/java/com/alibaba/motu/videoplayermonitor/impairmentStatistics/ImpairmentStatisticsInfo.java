// Stand-in for the video monitor's measures of a stall, in ms.
package com.alibaba.motu.videoplayermonitor.impairmentStatistics;

import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;

import java.util.HashMap;
import java.util.Map;

public class ImpairmentStatisticsInfo {
    public double impairmentDuration;
    public double impairmentInterval;
    public Map<String, Double> extStatisticsData = new HashMap<>();

    public Map<String, Double> toMap() {
        return MotuMediaBase.fieldsAsNumbers(this, extStatisticsData);
    }
}
