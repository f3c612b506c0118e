/*
 * The page drives the wrapper through setPlayerConfig, the play controls and the full-screen
 * calls, which all forward to the one BeeVideoPlayerView inflated in the constructor. That view
 * reports back through the BeeVideoPlayerListener methods, and sendEvent hands a few of them to
 * the single IEventListener. fullScreenDirection is shared state: setFullScreenDirection and
 * enterFullScreen write it and showFullScreen reads it, so it must be set before full screen is
 * shown. orientationBeforeFullScreen is written on entering full screen and read on leaving, so an
 * exit without an earlier entry requests SCREEN_ORIENTATION_UNSPECIFIED.
 */
package com.alipay.mobile.beehive.video.h5;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mobile.beehive.urltransform.BeeIDTransUtils;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.listeners.BeeVideoPlayerListener;
import com.alipay.mobile.beehive.video.view.BeeVideoPlayerView;
import com.alipay.mobile.beevideo.R;

/**
 * The player of an H5 embed: it hosts a BeeVideoPlayerView, resolves the page's src through
 * BeeIDTransUtils, shows the player over the whole activity in full screen, and turns the
 * player's callbacks into H5Events for the embed.
 */
public class BeeVideoPlayerViewWrapper extends FrameLayout implements BeeVideoPlayerListener {
    private static final String TAG = "BeeVideoPlayerViewWrapper";

    /**
     * Gets every event that sendEvent builds, synchronously, on the thread of the player callback
     * that caused it.
     */
    public interface IEventListener {
        void onReceiveNativeEvent(H5Event event);
    }

    private final String key;
    /**
     * The parent that showFullScreen puts the player back into when full screen ends.
     */
    private final ViewGroup container;
    private final BeeVideoPlayerView playerView;
    /**
     * Null until setEventListener is called; while it is null, events are only logged.
     */
    private IEventListener eventListener;
    /** 0 portrait, 90 landscape, -90 reverse landscape. */
    private int fullScreenDirection = 0;
    private int orientationBeforeFullScreen = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /** key: the embed's key, which its events name as their element. */
    public BeeVideoPlayerViewWrapper(Context context, String key) {
        super(context);
        this.key = key;
        // The layout is inflated into this view and must hold both ids below; a missing
        // bee_player_view makes the listener registration throw a NullPointerException.
        LayoutInflater.from(context).inflate(R.layout.layout_bee_player_wrapper, this);
        container = findViewById(R.id.fl_bee_player_view_container);
        playerView = findViewById(R.id.bee_player_view);
        // Registering this wrapper is what routes the player's callbacks to the methods at the end
        // of the class.
        playerView.setBeeVideoPlayerListener(this);
    }

    public void setEventListener(IEventListener listener) {
        eventListener = listener;
    }

    public String getKey() {
        return key;
    }

    public void setAppId(String appId, String appVersion) {
        playerView.setAppId(appId, appVersion);
    }

    public void setPlayerConfig(VideoConfig videoConfig, UIConfig uiConfig, boolean autoPlay) {
        if (videoConfig.videoId != null) {
            // The caller's config is changed in place, so its videoId becomes the resolved url; a
            // null id is passed on unresolved.
            videoConfig.videoId = BeeIDTransUtils.generateCoreInfo(videoConfig.videoId, 0).url;
        }
        playerView.setPlayerConfig(videoConfig, uiConfig);
        // Play starts only after the view has the config; for example, startPlayPos 5000 calls
        // play(5000) and startPlayPos 0 calls play().
        if (autoPlay) {
            startPlay(videoConfig.startPlayPos);
        }
    }

    /** The direction of a full screen that the player's own controls start; -100 keeps it. */
    public void setFullScreenDirection(int direction) {
        // The value is read only when showFullScreen runs, so it has to arrive before the player's
        // own full-screen control is used.
        if (direction != -100) {
            fullScreenDirection = direction;
        }
    }

    /** The embed was hidden (anything but View.VISIBLE): a playing video pauses. */
    public void visChanged(int visibility) {
        // This only pauses; becoming visible again never resumes, so the page calls resumePlay
        // itself.
        if (visibility != View.VISIBLE && isPlaying()) {
            pausePlay();
        }
    }

    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    public void startPlay(long position) {
        if (position > 0) {
            playerView.play(position);
        } else {
            playerView.play();
        }
    }

    public void pausePlay() {
        playerView.pause();
    }

    public void resumePlay() {
        playerView.play();
    }

    public void stopPlay() {
        playerView.stop();
    }

    public void setMute(boolean mute) {
        playerView.mute(mute);
    }

    public void enterFullScreen(int direction) {
        // Stored before the switch, so it replaces any direction given through
        // setFullScreenDirection.
        fullScreenDirection = direction;
        playerView.switchFullScreen(true);
    }

    public void exitFullScreen() {
        playerView.switchFullScreen(false);
    }

    public boolean isFullScreen() {
        return playerView.isFullScreen();
    }

    public void destroyPlay() {
        // Order: leave full screen, then stop, then release.
        exitFullScreen();
        playerView.stop();
        playerView.release();
    }

    /** Moves the player between this view and the activity's content, and turns the screen. */
    private void showFullScreen(boolean fullScreen) {
        // A context that is not itself an Activity, such as a ContextWrapper around one, skips the
        // move, yet playerToolbarAction still sends its full-screen event.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        if (fullScreen) {
            // Recorded on every entry, so the orientation restored is the one requested just
            // before the latest entry.
            orientationBeforeFullScreen = activity.getRequestedOrientation();
            // 90 requests landscape, -90 reverse landscape, and 0 or any other value portrait.
            activity.setRequestedOrientation(fullScreenDirection == 90 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : fullScreenDirection == -90 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The view learns only portrait or landscape: both 90 and -90 give landscape.
            playerView.setScreenDirection(fullScreenDirection == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // MATCH_PARENT inside android.R.id.content makes the player cover the activity's
            // content area.
            content.addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            activity.setRequestedOrientation(orientationBeforeFullScreen);
            container.addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void sendEvent(int type, int code, int arg, Object extra) {
        H5Event event = new H5Event(type, code, arg, extra);
        LogUtils.debug(TAG, "sendEvent, key=" + key + ", event=" + event);
        if (eventListener != null) {
            eventListener.onReceiveNativeEvent(event);
        }
    }

    @Override
    public void playerToolbarAction(String action, Object value) {
        // Other toolbar actions are ignored; value must be a non-null Boolean, or the cast or the
        // unboxing throws.
        if (BeeVideoPlayerView.ACTION_TOOLBAR_FULLSCREEN.equals(action)) {
            showFullScreen((Boolean) value);
            // Sent after the move; for example, enterFullScreen(90) followed by this callback with
            // true gives type 2, code 0, arg 90, extra true.
            sendEvent(2, 0, fullScreenDirection, value);
        }
    }

    @Override
    public void playerPlaying() {
        sendEvent(0, 1, 0, null);
    }

    @Override
    public void playerPaused() {
        sendEvent(0, 2, 0, null);
    }

    @Override
    public void playerStopped() {
        sendEvent(0, 0, 0, null);
    }

    @Override
    public void playerBuffering() {
        sendEvent(0, 3, 0, null);
    }

    @Override
    public void playerBufferingEnd() {
        // Sent only if the view is playing again; otherwise no event follows, and the page stays
        // at loading (code 3) until the next state event.
        if (isPlaying()) {
            sendEvent(0, 1, 0, null);
        }
    }

    @Override
    public void playerError(int code, String msg, Bundle bundle) {
        // The player's code passes through unchanged, the message becomes extra, and the bundle is
        // dropped.
        sendEvent(-1, code, 0, msg);
    }

    /**
     * This callback and the ones below produce no event for the page.
     */
    @Override
    public void playerStateChanged(int newState, int oldState) {
    }

    @Override
    public void onViewClicked(Point viewPoint, Point videoPoint) {
    }

    @Override
    public void onProgressUpdate(long position, long playedDuration, long duration) {
    }

    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, Bundle bundle) {
    }

    @Override
    public void onPlayerInfo(int what, String actionCode, Bundle bundle) {
    }

    @Override
    public void playerSeeking() {
    }

    @Override
    public void playerSeekComplete(boolean success) {
    }

    @Override
    public void playerPrepared(Bundle bundle) {
    }

    @Override
    public void playerPlayCompletion() {
    }

    @Override
    public void onControlsShow(String tag, boolean show, Object extra) {
    }

    /** The embed has no close button of its own: the page closes the player. */
    @Override
    public boolean onStopClicked() {
        return false;
    }
}
