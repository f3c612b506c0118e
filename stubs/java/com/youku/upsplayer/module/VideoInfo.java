// Stand-in for a part of the UPS server's answer about a video, as GetUps parses it (see backend-data.json, "ups").
package com.youku.upsplayer.module;

/** The UPS server's answer about a video (the "data" of its reply). */
public class VideoInfo {
    public Controller controller;
    public Video video;
    public Dvd dvd;
    public Pay pay;
    public Fee fee;
    public Show show;
    public User user;
    public Trial trial;
    public Stream[] stream;
    public PlayError error;
    public Ups ups;
    public Subtitle[] subtitles;
    public AfterVideoInfo afterVideoStream;
    public Watermark[] watermarks;

    public static class Ups {
        public String psid;
    }

    public static class Subtitle {
        public String url;
        public String subtitle_lang;
    }

    public Controller getController() {
        return controller;
    }

    public Video getVideo() {
        return video;
    }

    public Dvd getDvd() {
        return dvd;
    }

    public Pay getPay() {
        return pay;
    }

    public Fee getFee() {
        return fee;
    }

    public Show getShow() {
        return show;
    }

    public User getUser() {
        return user;
    }

    public Trial getTrial() {
        return trial;
    }

    public Stream[] getStream() {
        return stream;
    }

    public PlayError getError() {
        return error;
    }

    public Ups getUps() {
        return ups;
    }

    public Subtitle[] getSubtitles() {
        return subtitles;
    }

    public AfterVideoInfo getAfterVideoStream() {
        return afterVideoStream;
    }

    public void setAfterVideoStream(AfterVideoInfo afterVideoStream) {
        this.afterVideoStream = afterVideoStream;
    }

    public Watermark[] getWatermarks() {
        return watermarks;
    }
}
