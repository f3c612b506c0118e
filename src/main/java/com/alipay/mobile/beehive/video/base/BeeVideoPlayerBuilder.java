/*
 * Fluent builder holding one UIConfig and one VideoConfig. Each setter writes fields into them and
 * returns this. buildUIConfig and buildVideoConfig return those same instances rather than copies,
 * so a setter called after a build still changes the object already returned.
 */
package com.alipay.mobile.beehive.video.base;

/**
 * Builds a UIConfig and a VideoConfig step by step; each build returns the config built so far.
 */
public class BeeVideoPlayerBuilder {
    /**
     * Both configs start with their own field defaults, so a setting that is never called keeps
     * its default, such as UIConfig's mobileNetHintLevel of 2.
     */
    private final UIConfig uiConfig = new UIConfig();
    private final VideoConfig videoConfig = new VideoConfig();

    public BeeVideoPlayerBuilder setNeedBottomToolBar(boolean need, boolean showWhenStarted) {
        uiConfig.needBottomToolbar = need;
        uiConfig.showBottomBarWhenStarted = showWhenStarted;
        return this;
    }

    public BeeVideoPlayerBuilder setNeedCenterPlayBtn(boolean need, boolean showWhenStarted) {
        uiConfig.needCenterPlayBtn = need;
        uiConfig.showCenterPlayBtnWhenStarted = showWhenStarted;
        return this;
    }

    /** The close button sits in the top left corner whatever position is asked. */
    public BeeVideoPlayerBuilder setNeedCloseBtn(boolean need, int position, boolean showWhenStarted) {
        uiConfig.needCloseBtn = need;
        uiConfig.showCloseBtnWhenStarted = showWhenStarted;
        return this;
    }

    public BeeVideoPlayerBuilder setNeedBufferingView(boolean need) {
        uiConfig.needBufferingView = need;
        return this;
    }

    /**
     * Sets only the three toolbar buttons and leaves needBottomToolbar as it was.
     */
    public BeeVideoPlayerBuilder setToolbarStyle(boolean showPlayBtn, boolean showMuteBtn, boolean showFullScreenBtn) {
        uiConfig.showPlayBtn = showPlayBtn;
        uiConfig.showMuteBtn = showMuteBtn;
        uiConfig.showFullScreenBtn = showFullScreenBtn;
        return this;
    }

    /** true gives the prompt that pauses on a mobile network, false no hint at all. */
    public BeeVideoPlayerBuilder setNeedMobileNetHint(boolean need) {
        // Only levels 2 and 0 can be reached here. Level 1, the hint at the top, has to be set on
        // UIConfig directly.
        uiConfig.mobileNetHintLevel = need ? 2 : 0;
        return this;
    }

    public UIConfig buildUIConfig() {
        return uiConfig;
    }

    public BeeVideoPlayerBuilder setVideoId(String videoId) {
        videoConfig.videoId = videoId;
        return this;
    }

    public BeeVideoPlayerBuilder setBusinessId(String businessId) {
        videoConfig.businessId = businessId;
        return this;
    }

    public BeeVideoPlayerBuilder setKeepScreenOn(boolean keepScreenOn) {
        videoConfig.keepScreenOn = keepScreenOn;
        return this;
    }

    public BeeVideoPlayerBuilder setNeedThumbnail(boolean needThumbnail) {
        videoConfig.needThumbnail = needThumbnail;
        return this;
    }

    public VideoConfig buildVideoConfig() {
        return videoConfig;
    }
}
