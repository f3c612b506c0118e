// Stand-in for a part of the UPS server's answer about a video, as GetUps parses it (see backend-data.json, "ups").
package com.youku.upsplayer.module;

public class Show {
    public String[] showkind;
    public String title;
    public String show_thumburl;
    public String show_vthumburl_big_jpg;
    public int stage;
    public boolean exclusive;
    public String copyright;
    public String encodeid;
    public int video_pay;
}
