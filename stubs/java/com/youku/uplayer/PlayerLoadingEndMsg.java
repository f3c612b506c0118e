// Stand-in for the native player's message at the end of a stall, "key=value;..." (cpu, bps,
// storage); MediaPlayer sends none (see MediaPlayerProxy).
package com.youku.uplayer;

import java.util.HashMap;
import java.util.Map;

public class PlayerLoadingEndMsg {
    private Map<String, String> fields = new HashMap<>();

    public static PlayerLoadingEndMsg creat(String msg) {
        PlayerLoadingEndMsg endMsg = new PlayerLoadingEndMsg();
        endMsg.fields = PlayerLoadingMsg.parse(msg);
        return endMsg;
    }

    public double getCpuTakeUP() {
        return PlayerLoadingMsg.number(fields, "cpu");
    }

    public double getNetworkBPS() {
        return PlayerLoadingMsg.number(fields, "bps");
    }

    public double getStorageAvailability() {
        return PlayerLoadingMsg.number(fields, "storage");
    }
}
