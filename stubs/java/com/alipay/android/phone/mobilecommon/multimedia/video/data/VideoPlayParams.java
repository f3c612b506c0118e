// Stand-in for the multimedia SDK's play parameters of SightVideoPlayView, written from its
// callers.
package com.alipay.android.phone.mobilecommon.multimedia.video.data;

public class VideoPlayParams {
    /** Prepares as soon as the parameters are set. */
    public static final int TYPE_URL = 0;
    /** Prepares when playback starts. */
    public static final int TYPE_LAZY = 1;

    public int mType = TYPE_URL;
    public String mBizId;
    public boolean mEnableAudio = true;
    /** A URL, a local path, or a video id of the multimedia service. */
    public String mVideoId;
    public int mEffect;
    public boolean mEnableCache = true;
    /** Milliseconds between progress reports. */
    public int mProgressInterval = 500;
}
