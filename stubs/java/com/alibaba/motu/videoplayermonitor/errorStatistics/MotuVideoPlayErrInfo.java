// Stand-in for the video monitor's record of a failed play (see MotuMediaBase).
package com.alibaba.motu.videoplayermonitor.errorStatistics;

import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;

import java.util.Map;

public class MotuVideoPlayErrInfo extends MotuMediaBase {

    public Map<String, String> toMap() {
        return fieldsAsText(this, MotuMediaBase.class, extInfoData);
    }
}
