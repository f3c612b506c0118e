// Stand-in for the native player's message of a network error, "key=value;..."; MediaPlayer sends
// none (see MediaPlayerProxy).
package com.youku.uplayer;

import java.util.Map;

public class PlayerErrorMsg {
    private final Map<String, String> fields;

    private PlayerErrorMsg(Map<String, String> fields) {
        this.fields = fields;
    }

    public static PlayerErrorMsg creat(String msg) {
        return new PlayerErrorMsg(PlayerLoadingMsg.parse(msg));
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
