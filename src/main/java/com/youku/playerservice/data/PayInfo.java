/*
 * Plain holder with public mutable fields and no logic; Trial holds the details of the free part.
 */
package com.youku.playerservice.data;

import java.util.List;

/** Whether and how a video is paid for, as the UPS server tells it, with its trial. */
public class PayInfo {
    public boolean canPlay;
    public String price;
    public String duration;
    public List<String> paidTypes;
    public String showId;
    public String showTitle;
    public int videoPay;
    public String vip;
    public Trial trial;

    /** The part that may be watched before paying: by time (seconds) or by episodes. */
    public static class Trial {
        public String type;
        /**
         * Counts seconds when the trial is by time.
         */
        public int time;
        public int episodes;
        public String trialStr;
    }
}
