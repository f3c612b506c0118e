/*
 * Maps the numeric live-state codes that LiveStateUtils tracks, -1 and 1000 to 1006, to readable
 * names for its log lines.
 */
package com.alipay.mobile.beehive.live.view;

public class LiveState {

    /**
     * 将int的state转换为可语义化的字符串
     */
    public static String toStateName(int state) {
        // Any code outside the table, for example 7, keeps this default and returns UNKNOWN.
        String name = "UNKNOWN";
        switch (state) {
            case -1:
                name = "STATE_ERROR";
                break;
            case 1000:
                name = "STATE_INITED";
                break;
            case 1001:
                name = "STATE_PREPARING";
                break;
            case 1002:
                name = "STATE_PREPARED";
                break;
            case 1003:
                name = "STATE_RUNNING";
                break;
            case 1004:
                name = "STATE_PAUSED";
                break;
            case 1005:
                name = "STATE_STOPPED";
                break;
            case 1006:
                name = "STATE_STOPPING";
                break;
            default:
                break;
        }
        return name;
    }
}
