/*
 * Holds the shared state and default hooks that player UI plugins build on. That state is the
 * player view, the player and report listeners, the play and mute flags, the init parameters, and
 * the seek and operation listeners that a subclass's widgets call into. It adds player wiring on
 * top of the lazy inflation and show/hide logic it inherits. Layout hooks are left to subclasses,
 * and progress, seeking and event handling are empty defaults to override as needed.
 */
package com.alipay.mobile.beehive.video.plugin.base;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.listeners.BeeVideoPlayerListener;
import com.alipay.mobile.beehive.video.statistics.VideoReportEvent;
import com.alipay.mobile.beehive.video.view.BeeVideoPlayerView;

public abstract class BaseUIPlugin extends LazyLoadView implements BeeEventBus.IEventListener, IPlayerPlugin {

    protected BeeVideoPlayerView mPlayer;
    protected BeeVideoPlayerListener mPlayerListener;
    protected VideoReportEvent mReportEvent;
    /**
     * Volatile so that a write on one thread is seen by click handlers and UI runnables reading it
     * on another.
     */
    protected volatile boolean mIsPlaying = false;
    protected volatile boolean mIsMute = false;
    protected Bundle mBundle;

    protected ISeekOperListener mSeekListener;
    protected IOperListener mOperListener;
    protected Context mContext;

    public BaseUIPlugin(Context context) {
        super(context);
        mContext = context;
    }

    public BaseUIPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BaseUIPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void setPlayer(BeeVideoPlayerView player) {
        // Setting the same non-null player again does nothing, so onPlayerSet runs once per
        // distinct player; passing null still clears the field and calls the hook.
        if (mPlayer != null && mPlayer == player) {
            return;
        }

        mPlayer = player;
        onPlayerSet();
    }

    public void setBeeVideoPlayerListener(BeeVideoPlayerListener listener) {
        mPlayerListener = listener;
    }

    public void setReportEvent(VideoReportEvent event) {
        mReportEvent = event;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
    }

    @Override
    public void setMute(boolean mute) {
        mIsMute = mute;
    }

    public boolean isMute() {
        return mIsMute;
    }

    @Override
    public void setInitParams(Bundle initParams) {
        mBundle = initParams;
    }

    public void setSeekListener(IPlayerPlugin.ISeekOperListener listener) {
        mSeekListener = listener;
    }

    public void setOperListener(IPlayerPlugin.IOperListener listener) {
        mOperListener = listener;
    }

    public void updateProgress(long position, long duration, int videoRatio) {

    }

    @Override
    public void updateProgress(long position, long bufferedPosition, long duration, int videoRatio) {

    }

    public void setIsSeeking(boolean isSeeking) {

    }

    /**
     * Subclasses do work that needs mPlayer here, such as reaching its event bus, since this runs
     * right after the field changes.
     */
    protected void onPlayerSet() {
    }

    @Override
    public boolean consumeEvent(PlayerEvent event) {
        // Returning false leaves every event unconsumed unless a subclass says otherwise.
        return false;
    }

    @Override
    public void releaseControl() {
        // Hides the view and cancels any pending auto-hide before dropping the listeners; nothing
        // sets them again, so a subclass that binds them only at inflation keeps null listeners
        // afterwards.
        super.releaseControl();
        mSeekListener = null;
        mOperListener = null;
    }

    @Override
    protected abstract void viewInflated(Context context, View root);
}
