// Stand-in for the video monitor's record of one play (see MotuMediaBase).
package com.alibaba.motu.videoplayermonitor;

import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;
import com.alibaba.motu.videoplayermonitor.model.MotuVideoCode;

import java.util.Map;

public class MotuMediaInfo extends MotuMediaBase {
    public String beforeDurationAdtype;
    public String playType;
    public String playWay;
    public MotuVideoCode videoCode;

    public Map<String, String> toMap() {
        return fieldsAsText(this, MotuMediaBase.class, extInfoData);
    }
}
