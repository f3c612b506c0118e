/*
 * Base class for a video player core that keeps one playback state in a PlayerStateUtils and turns
 * each accepted state change into callbacks. Subclasses drive their own view or engine and then
 * call the matching super method here, which tries the state change and, only if it is accepted,
 * fires the IStateInfoListener callback for it. Every accepted change is also posted to the
 * IStateChangedListener on the main thread. The IStateInfoListener, IStateChangedListener, event
 * bus and report event are all injected through setters.
 */
package com.alipay.mobile.beehive.video.base;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaVideoService;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.video.listeners.IStateInfoListener;
import com.alipay.mobile.beehive.video.statistics.VideoReportEvent;
import com.alipay.mobile.beehive.video.utils.PlayerStateUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public abstract class BasePlayerProxy {
    protected VideoConfig configure;
    protected MultimediaVideoService videoService;
    protected BeeEventBus eventBus;
    protected IStateInfoListener stateInfoListener;
    protected VideoReportEvent reportEvent;
    protected boolean muted = false;
    /**
     * Bound to the main looper, so state-change notifications run on the main thread whatever
     * thread called changeState.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected String appId = "";
    protected String appVersion = "";
    /**
     * State codes as the checks below read them: -1 is idle or failed, 2 is playing and 3 is
     * paused. setConfigure asks for 1 and stopPlay asks for 4.
     */
    protected PlayerStateUtils stateUtils = new PlayerStateUtils();
    protected IStateChangedListener stateChangedListener;

    public interface IStateChangedListener {
        void onStateChanged(int newState, int oldState);
    }

    public final void setReportEvent(VideoReportEvent reportEvent) {
        this.reportEvent = reportEvent;
    }

    /**
     * The base version does not store the config. Subclasses assign this.configure first and then
     * call this to move to state 1 and fire onInited.
     */
    public void setConfigure(VideoConfig configure) {
        //do init
        if (changeState(1)) {
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onInited();
            }
        }
    }

    public abstract Point getVideoSize();
    public void setPlaybackRate(float rate) {
    }

    public void startPlay() {
        //start play
        if (changeState(2)) {
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onPlaying();
            }
        }
    }

    /**
     * lastPlayTime is not used here, so the base behaves exactly like startPlay.
     */
    public void startPlayFrom(int lastPlayTime) {
        if (changeState(2)) {
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onPlaying();
            }
        }
    }

    public void pausePlay() {
        if (changeState(3)) {
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onPaused();
            }
        }

    }

    /**
     * Seeking changes no state. Only onSeekStart fires here, and completion is reported by the
     * subclass.
     */
    public void seekTo(long msec) {
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onSeekStart();
        }
    }

    /**
     * State 4 is tried on every call. callStop only decides whether onStopped is fired after an
     * accepted change.
     */
    public void stopPlay(boolean callStop) {
        if (changeState(4)) {
            if (callStop && this.stateInfoListener != null) {
                this.stateInfoListener.onStopped();
            }
        }
    }

    /**
     * The state is left as it is, so isPlaying or isPaused can still be true after release.
     */
    public void releasePlayer() {
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onReleased();
        }
    }

    public void setMute(boolean isMute) {
    }

    public final boolean isMuted() {
        return this.muted;
    }

    public final boolean isPlaying() {
        return getState() == 2;
    }

    public final boolean isPaused() {
        return getState() == 3;
    }

    public void setVideoRotation(int degrees) {
    }

    public boolean isBuffering() {
        return false;
    }

    public boolean isVideoInLocal(String videoId) {
        return false;
    }

    public boolean isIdle() {
        return getState() == -1;
    }

    /** A configured core goes back to idle only when it fails. */
    public boolean isInError() {
        return this.configure != null && getState() == -1;
    }

    /** A video in local storage plays on whatever the network does. */
    public boolean isNetworkChangeIgnored() {
        return isCurrentVideoInLocal();
    }

    public Point getTouchPoint(int x, int y) {
        return new Point(0, 0);
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
    }

    public abstract long getCurrentPosition();
    /**
     * -1.0 is what cores that do not override these methods report for both progress values.
     */
    public double getBufferProgress() {
        return -1.0D;
    }

    public double getPlayProgress() {
        return -1.0D;
    }

    public void loadVideoThumb(String videoId) {
    }

    public final void setAppInfo(String appId, String appVersion) {
        LogUtils.debug("BasePlayerProxy", "setAppId, appId=" + appId);
        this.appId = appId;
        this.appVersion = appVersion;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String getAppVersion() {
        return this.appVersion;
    }

    public boolean isCurrentVideoInLocal() {
        if (this.configure == null) {
            return false;
        }

        return isVideoInLocal(this.configure.videoId);
    }

    public final void setStateChangedListener(IStateChangedListener listener) {
        this.stateChangedListener = listener;
    }

    public void setEventBus(BeeEventBus eventBus) {
        this.eventBus = eventBus;
    }

    public final void setStateInfoListener(IStateInfoListener listener) {
        this.stateInfoListener = listener;
    }

    /**
     * The service is looked up once and cached. If the lookup returns null, the next call tries
     * again.
     */
    protected final MultimediaVideoService getVideoService() {
        if (this.videoService == null) {
            this.videoService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(MultimediaVideoService.class.getName());
        }

        return this.videoService;
    }

    protected final boolean changeState(int newState) {
        return updateState(newState);
    }

    /**
     * oldState is read before setState so the callback can report both ends of the change. The
     * listener is read again inside run, so clearing it before the post executes drops the
     * notification. The accepted flag is returned so callers fire their IStateInfoListener
     * callbacks only on real transitions.
     */
    private boolean updateState(final int newState) {
        final int oldState = this.stateUtils.getState();
        boolean result = this.stateUtils.setState(newState);
        if (result && this.stateChangedListener != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (BasePlayerProxy.this.stateChangedListener != null) {
                        BasePlayerProxy.this.stateChangedListener.onStateChanged(newState, oldState);
                    }
                }
            });
        }

        return result;
    }

    protected final int getState() {
        return this.stateUtils.getState();
    }
}
