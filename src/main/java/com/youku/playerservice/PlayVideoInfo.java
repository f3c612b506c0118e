/*
 * Holds the play request a Player receives through playVideo: either a video id to look up, or a
 * URL played directly, along with quality, start position, local-file and live flags and a Bundle
 * of extras. Setters fill it before the call; most take a plain value and return nothing, and a
 * few flags can only be turned on. The getters from isUpsCached down return constant empty values,
 * so code that reads cache, download or segment data here always finds none.
 */
package com.youku.playerservice;

import android.os.Bundle;

import com.youku.upsplayer.module.VideoInfo;

import java.util.List;
import java.util.Map;

import com.youku.playerservice.data.StreamSegItem;

/**
 * What to play: a video id fetched from the UPS server, or a URL or local file played directly
 * (as it is, or wrapped in a one-segment m3u8), at a requested quality and start position.
 * Things no caller sets here (cached UPS info, downloads, segment lists) keep their empty values.
 */
public class PlayVideoInfo {
    public String vid;
    public String source;
    public int flags = 7;
    public boolean wrapM3U8;
    public Map<String, String> requestParams;
    public String extraInfo;
    public Map<String, String> adParams;
    public boolean skipAdParams;
    /** A replay of a live show, or a preview of one. */
    public boolean livePlayBackOrPreview;

    private String showId;
    private String url;
    private boolean directPlay;
    /**
     * Stays -1 until setRequestQuality is called; MediaMap has no quality with that value, so
     * MediaMap.getLabel(-1) returns null.
     */
    private int requestQuality = -1;
    private int progress;
    /** 1: a local file. */
    private int playMode;
    /**
     * Final and created with the object, so getExtras never returns null. Callers write into it
     * directly, as onRequestStart does, and ErrorTrack reads "playCode" from it.
     */
    private final Bundle extras = new Bundle();

    /**
     * This is the only setter that returns this, so only it can begin a chain of calls.
     */
    public PlayVideoInfo setVid(String vid) {
        this.vid = vid;
        return this;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setRequestQuality(int quality) {
        requestQuality = quality;
    }

    public int getRequestQuality() {
        return requestQuality;
    }

    /** The position to start from, in ms. */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    /** The video is a URL or a file, played without asking the UPS server. */
    public void setDirectPlay() {
        // No setter clears the flag, so once set it stays true for this object.
        directPlay = true;
    }

    public boolean isDirectPlay() {
        return directPlay;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setWrapM3U8(boolean wrap) {
        wrapM3U8 = wrap;
    }

    public void setLocalFile() {
        // Sets playMode to 1, and nothing in this class sets it back to 0.
        playMode = 1;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setLive() {
        livePlayBackOrPreview = true;
    }

    /** Marks the start of a request of the video's info. */
    public void onRequestStart() {
        // Stores wall-clock ms under "requestStartTime"; a second call overwrites the first, so
        // only the latest request start is kept.
        extras.putLong("requestStartTime", System.currentTimeMillis());
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * These getters return fixed values (false, null, 0, -1 or an empty string) that no setter
     * feeds, so callers must handle null from the object-returning ones.
     */
    public boolean isUpsCached() {
        return false;
    }

    public boolean hasCache() {
        return false;
    }

    public VideoInfo getUpsInfo() {
        return null;
    }

    public VideoInfo getDownloadInfo() {
        return null;
    }

    public String getDownloadPath() {
        return null;
    }

    public int getDownloadQuality() {
        return -1;
    }

    public String getCkey() {
        return null;
    }

    public String getPsid() {
        return null;
    }

    public int getStreamType() {
        return 0;
    }

    public String getTitle() {
        return null;
    }

    /** 4 is HLS. */
    public int getFormat() {
        return 0;
    }

    public int getPlayOptions() {
        return 0;
    }

    public String getPlaylistId() {
        return null;
    }

    public String getEncodeId() {
        return null;
    }

    public boolean isSkipHeadTail() {
        return false;
    }

    public String getPassword() {
        return null;
    }

    public int getVideoStage() {
        return 0;
    }

    public String getRequestLanguageCode() {
        // Returns an empty string rather than null, unlike most getters here; getCdnIp does the
        // same.
        return "";
    }

    public String getCdnIp() {
        return "";
    }

    public List<StreamSegItem> getStreamSegList() {
        return null;
    }

    public long getTotalMs() {
        return 0;
    }

    public int getStartTime() {
        return 0;
    }
}
