// Stand-in for the video monitor's codecs, sent as their value.
package com.alibaba.motu.videoplayermonitor.model;

public enum MotuVideoCode {
    H264(0), HEVC(1);

    private final int value;

    MotuVideoCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
