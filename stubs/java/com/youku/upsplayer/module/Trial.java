// Stand-in for a part of the UPS server's answer about a video, as GetUps parses it (see backend-data.json, "ups").
package com.youku.upsplayer.module;

public class Trial {
    public String type;
    public String time;
    public String episodes;
    public String trial_str;
    public int look_ten_type;
}
