// Stand-in for a part of the UPS server's answer about a video, as GetUps parses it (see backend-data.json, "ups").
package com.youku.upsplayer.module;

public class Segs {
    public String fileid;
    public long size;
    public long total_milliseconds_video;
    public long total_milliseconds_audio;
    public String cdn_url;
    public String rtmp_url;
    public int ad;
    public String[] cdn_backup;
}
