// Stand-in for a part of the UPS server's answer about a video, as GetUps parses it (see backend-data.json, "ups").
package com.youku.upsplayer.module;

public class Dvd {
    public String head;
    public String tail;
    public AudioLang[] audiolang;

    public static class AudioLang {
        public String langcode;
        public String vid;
    }
}
