/*
 * Describes one stream of a video. The constructor fixes its logo, label, quality, stream and
 * media types, codec flag, length in ms and size. Setters later attach its m3u8 URL, audio and
 * subtitle languages and segment list, and getters read back only part of this.
 */
package com.youku.playerservice.data;

import java.util.List;

/** One stream of a video as the UPS server lists it: its quality, codec, length, size and segments. */
public class BitStream {
    private final String logo;
    private final String label;
    private final int qualityType;
    private final String streamType;
    private final String mediaType;
    private final boolean h265;
    private final long duration;
    private final long size;
    /**
     * No setter exists for it, so getDimension always returns 0.
     */
    private int dimension;
    private String m3u8Url;
    private String audioLang;
    private String subtitleLang;
    /**
     * Null until setStreamSegList is called, so getStreamSegList may return null.
     */
    private List<StreamSegItem> streamSegList;

    /** logo: the stream's watermark, "none" when it carries none. */
    public BitStream(String logo, String label, int qualityType, String streamType, String mediaType, boolean h265,
                     long durationMs, long size) {
        this.logo = logo;
        this.label = label;
        this.qualityType = qualityType;
        this.streamType = streamType;
        this.mediaType = mediaType;
        this.h265 = h265;
        // The length is kept in ms, and getDuration returns that same value.
        this.duration = durationMs;
        this.size = size;
    }

    public String getLogo() {
        return logo;
    }

    public int getQualityType() {
        return qualityType;
    }

    public boolean isH265() {
        return h265;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    /** The stream's 3D layout: 0 flat. */
    public int getDimension() {
        return dimension;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public void setAudioLang(String audioLang) {
        this.audioLang = audioLang;
    }

    public String getAudioLang() {
        return audioLang;
    }

    public void setSubtitleLang(String subtitleLang) {
        this.subtitleLang = subtitleLang;
    }

    public void setStreamSegList(List<StreamSegItem> streamSegList) {
        this.streamSegList = streamSegList;
    }

    public List<StreamSegItem> getStreamSegList() {
        return streamSegList;
    }
}
