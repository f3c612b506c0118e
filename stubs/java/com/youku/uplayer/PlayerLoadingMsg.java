// Stand-in for the native player's message at the start of a stall, "key=value;..." (state,
// url, CDN address, speed, range and point); MediaPlayer sends none (see MediaPlayerProxy).
package com.youku.uplayer;

import java.util.HashMap;
import java.util.Map;

public class PlayerLoadingMsg {
    public String loadingState = "";
    public String playUrl = "";
    private Map<String, String> fields = new HashMap<>();

    static Map<String, String> parse(String msg) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : msg.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return fields;
    }

    static double number(Map<String, String> fields, String key) {
        try {
            return Double.parseDouble(fields.get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static PlayerLoadingMsg creat(String msg) {
        PlayerLoadingMsg loadingMsg = new PlayerLoadingMsg();
        loadingMsg.fields = parse(msg);
        loadingMsg.loadingState = String.valueOf(loadingMsg.fields.get("state"));
        loadingMsg.playUrl = String.valueOf(loadingMsg.fields.get("url"));
        return loadingMsg;
    }

    /** The file name of the URL's path. */
    public static String getFileId(String url) {
        if (url == null) {
            return "";
        }
        String path = url.split("\\?")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getCdnIP() {
        return fields.containsKey("cdnip") ? fields.get("cdnip") : "";
    }

    public double getNetSpped() {
        return number(fields, "speed");
    }

    public double getRangeDuration() {
        return number(fields, "range");
    }

    public double getImpairmentPoint() {
        return number(fields, "point");
    }
}
