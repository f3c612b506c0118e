/*
 * Plain public fields with defaults that the caller fills in and hands over as they are.
 * BeeVideoPlayerViewWrapper.setPlayerConfig rewrites videoId in place before the player view gets
 * the object, and startPlayPos decides where its autoPlay begins.
 */
package com.alipay.mobile.beehive.video.base;

import com.alibaba.fastjson.JSONObject;

/**
 * What to play and how: the video (a URL, a local path or a video id), the business and the
 * caller, looping, sound, scaling and the cache times of a live stream.
 */
public class VideoConfig {
    /** videoEffect: the view shows nothing where there is no video. */
    public static final int EFFECT_TRANSPARENT = 1;

    public String videoId;
    /**
     * These string fields start empty rather than null, so reading them needs no null check unless
     * a caller sets null.
     */
    public String businessId = "";
    public String appId = "";
    public String appVersion = "";
    public String playMode = "vod";
    public String youkuCCode = "";
    public JSONObject extraInfo;
    public boolean isLooping;
    public boolean selfLooping;
    public long loopingStartPos = -1;
    public long loopingStopPos = -1;
    public boolean isMuteWhenPlaying;
    public boolean keepScreenOn = true;
    public boolean needCenterCrop;
    public boolean needThumbnail;
    /** In seconds; used when the core reports no duration. */
    public int videoDuration;
    public int videoRotation;
    public int videoEffect;
    /** 1 vertical, 0 horizontal. */
    public int playOrientation = 1;
    /**
     * BeeVideoPlayerViewWrapper seeks to this only when it is above 0; 0 or a negative value calls
     * play() with no position.
     */
    public long startPlayPos;
    public float minCacheTime = 1.0f;
    public float maxCacheTime = 3.0f;

    @Override
    public String toString() {
        // Only some fields are printed; loop positions, cache times, orientation and start
        // position are left out of the log line.
        return "VideoConfig{videoId=" + videoId + ", businessId=" + businessId + ", appId=" + appId
                + ", playMode=" + playMode + ", isLooping=" + isLooping + ", selfLooping=" + selfLooping
                + ", mute=" + isMuteWhenPlaying + ", centerCrop=" + needCenterCrop + ", extraInfo=" + extraInfo + "}";
    }
}
