// Stand-in for a part of the UPS server's answer about a video, as GetUps parses it (see backend-data.json, "ups").
package com.youku.upsplayer.module;

public class Stream {
    public Segs[] segs;
    public String media_type;
    public String stream_type;
    public String logo;
    public long milliseconds_audio;
    public long milliseconds_video;
    public long size;
    public String m3u8_url;
    public String audio_lang;
    public String subtitle_lang;
    public String drm_type;
    public String encryptR_server;
    public StreamExt stream_ext;

    public static class StreamExt {
        public String copyright_key;
        public String chinaDrmExtInf;
        public int skipCnt;
    }
}
