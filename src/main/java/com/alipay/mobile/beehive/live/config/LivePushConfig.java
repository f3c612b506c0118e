/*
 * Plain holder of live-push settings in public fields that the caller fills in directly. toString
 * serializes the whole object to JSON with fastjson, so one call gives a complete dump of the
 * settings for logging.
 */
package com.alipay.mobile.beehive.live.config;

import com.alibaba.fastjson.JSON;

/**
 * The attributes of a live push (the H5 live-pusher element's, or a caller's). pushUrl is an
 * rtmp:// URL; mode SD / HD / FHD; orientation vertical / horizontal; cameraPosition front / back;
 * beautyLevel 0 to 90.
 */
public class LivePushConfig {
    public String businessId;
    public String pushUrl;
    public String mode;
    public boolean autoPush;
    public boolean muted;
    /**
     * Camera and autofocus default to on. Every other flag starts false, numbers start at 0 and
     * strings at null until set.
     */
    public boolean enableCamera = true;
    public boolean autoFocus = true;
    public String orientation;
    public float beautyLevel;
    public String aspectRatio;
    public float minBitrate;
    public float maxBitrate;
    public float whiteness;
    public String waitingImage;
    public String waitingImageHash;
    public boolean zoom;
    public boolean backgroundMute;
    public float bitrate;
    public String cameraPosition;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
