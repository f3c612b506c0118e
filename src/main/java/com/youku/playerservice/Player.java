/*
 * Declares a player's contract. playVideo begins with a PlayVideoInfo, the transport calls drive
 * playback, and the getters report state, timing and video details. Two listener kinds and three
 * interceptor lists let other code watch events or hold steps back, and destroy ends the player's
 * use.
 */
package com.youku.playerservice;

import android.view.TextureView;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.PlayTimeTrack;

/**
 * A video player of the player service: it fetches a video's info, prepares the native player on
 * its data source and plays it, and tells its listeners; interceptors may hold an action back.
 * States: 0 idle, 1 requesting the info, 2 info ready, 3 info failed, 4 preparing, 5 pre-roll ad,
 * 6 playing, 7 mid-roll ad, 8 loading, 9 paused, 10 released, 11 stopped.
 */
public interface Player {
    void playVideo(PlayVideoInfo playVideoInfo);

    void start();

    void pause();

    void stop();

    void release();

    /** Lets the listeners go; the player is not used again. */
    void destroy();

    void seekTo(int msec);

    int getDuration();

    int getCurrentPosition();

    boolean isPlaying();

    boolean isSeeking();

    int getCurrentState();

    /** Why the last stop happened while loading: 1 in a seek, 2 otherwise. */
    int getStopReason();

    SdkVideoInfo getVideoInfo();

    PlayVideoInfo getPlayVideoInfo();

    PlayerConfig getPlayerConfig();

    PlayTimeTrack getPlayTimeTrack();

    /** 0 mutes, 1 sounds. */
    void enableVoice(int enable);

    void setVideoOrientation(int rotation);

    void setTextureView(TextureView textureView);

    double getPlaySpeed();

    void setPlaySpeed(double speed);

    double getAvgVideoBitrate();

    double getVideoFrameRate();

    void addPlayEventListener(PlayEventListener listener);

    void addPlayEventListenerAtFront(PlayEventListener listener);

    void addPlayStatisticListener(PlayStatisticListener listener);

    /** Runs once the video info is ready, before playback starts. */
    void addVideoInfoInterceptor(Interceptor<Void> interceptor);

    /**
     * The Void interceptors carry no useful parameter; per Interceptor's contract, one that never
     * calls chain.proceed() holds the guarded action back.
     */
    void addStartInterceptor(Interceptor<Void> interceptor);

    void addLoadingInterceptor(Interceptor<Void> interceptor);
}
