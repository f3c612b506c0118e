/*
 * Public, mutable fields set directly or through BeeVideoPlayerBuilder. Most switches default to
 * on, so a fresh instance has the toolbar, the center play button, the buffering view, the error
 * hint and the back view enabled.
 */
package com.alipay.mobile.beehive.video.base;

import android.graphics.drawable.Drawable;

/**
 * Which control plugins a BeeVideoPlayerView shows. mobileNetHintLevel: 0 none, 1 a hint at the
 * top, 2 and more a prompt that pauses until the user agrees.
 */
public class UIConfig {
    public boolean needBottomToolbar = true;
    public boolean showMuteBtn = true;
    public boolean showFullScreenBtn = true;
    public boolean showPlayBtn = true;
    public boolean showControlBar = true;
    public boolean needSliceProgress;
    public boolean needCenterPlayBtn = true;
    public boolean showCenterPlayBtnWhenStarted = true;
    /**
     * Defaults to 2, the prompt that pauses playback, so playback on a mobile network waits for
     * the user unless the level is lowered.
     */
    public int mobileNetHintLevel = 2;
    public boolean needBufferingView = true;
    public boolean needGestureOper = true;
    public boolean needProgressGesture = true;
    public boolean needPageGesture;
    public boolean needErrorHint = true;
    /**
     * The close button is off by default, as are slice progress, page gestures and the watermark.
     */
    public boolean needCloseBtn;
    public boolean showCloseBtnWhenStarted;
    public boolean needBackView = true;
    public boolean needYoukuWaterMark;
    public String placeHolderId;
    public Drawable placeHolderDefaultDrawable;
    public Drawable bottomBackground;
    public boolean useUserBackground;
    public String seekbarForeColor;
    public boolean alwaysShowBottomBar;
    public boolean showBottomBarWhenStarted = true;
    public boolean showFlowRate = true;

    @Override
    public String toString() {
        // Prints only some of the fields, so two configs with equal strings can still differ, for
        // example in showMuteBtn or seekbarForeColor.
        return "UIConfig{bottomToolbar=" + needBottomToolbar + ", centerPlayBtn=" + needCenterPlayBtn
                + ", closeBtn=" + needCloseBtn + ", backView=" + needBackView + ", buffering=" + needBufferingView
                + ", errorHint=" + needErrorHint + ", mobileNetHintLevel=" + mobileNetHintLevel
                + ", gesture=" + needGestureOper + ", placeHolderId=" + placeHolderId + "}";
    }
}
