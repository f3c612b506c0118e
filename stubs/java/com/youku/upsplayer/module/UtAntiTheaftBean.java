// Stand-in for a part of the UPS server's answer about a video, as GetUps parses it (see backend-data.json, "ups").
package com.youku.upsplayer.module;

/** The anti-theft fields of a request, for the tracking logs. */
public class UtAntiTheaftBean {
    public String utid;
    public String psid;
    public String upsClientNetip;
    public String ckey;
    public String title;
    public String ccode;
    public String uid;
    public String vip;
    public boolean isCkeyError;
    public String ckeyErrorMsg;
    public String clientid;
}
