// Stand-in for the video monitor's measures of a failed play.
package com.alibaba.motu.videoplayermonitor.errorStatistics;

import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;

import java.util.HashMap;
import java.util.Map;

public class MotuVideoPlayErrStatisticsInfo {
    public Map<String, Double> extStatisticsData = new HashMap<>();

    public Map<String, Double> toMap() {
        return MotuMediaBase.fieldsAsNumbers(this, extStatisticsData);
    }
}
