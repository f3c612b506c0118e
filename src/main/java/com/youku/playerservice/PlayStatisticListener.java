/*
 * Collects the native player's measurement callbacks into one listener with empty defaults:
 * connect and redirect delays, dropped frames, real IP and index updates, preload hits, CDN
 * switches, CPU use, info codes and network errors. A statistics collector overrides only what it
 * records. Player.addPlayStatisticListener registers it, apart from PlayEventListener.
 */
package com.youku.playerservice;

import android.media.MediaPlayer;

import com.youku.uplayer.OnCdnSwitchListener;
import com.youku.uplayer.OnConnectDelayListener;
import com.youku.uplayer.OnCpuUsageListener;
import com.youku.uplayer.OnDropVideoFramesListener;
import com.youku.uplayer.OnHttp302DelayListener;
import com.youku.uplayer.OnInfoListener;
import com.youku.uplayer.OnIsInitialListener;
import com.youku.uplayer.OnNetworkErrorListener;
import com.youku.uplayer.OnPreLoadPlayListener;
import com.youku.uplayer.OnVideoCurrentIndexUpdateListener;
import com.youku.uplayer.OnVideoIndexUpdateListener;
import com.youku.uplayer.OnVideoRealIpUpdateListener;

/**
 * The statistics a player reports from its native player (delays, dropped frames, network errors,
 * CDN, CPU and info codes). Every one is ignored unless a listener overrides it.
 */
public interface PlayStatisticListener extends OnInfoListener, OnConnectDelayListener, OnHttp302DelayListener,
        OnIsInitialListener, OnDropVideoFramesListener, OnVideoRealIpUpdateListener, OnNetworkErrorListener,
        OnVideoIndexUpdateListener, OnPreLoadPlayListener, OnVideoCurrentIndexUpdateListener, OnCdnSwitchListener,
        OnCpuUsageListener {

    /**
     * Unlike PlayEventListener.onPlayerInfo, this info callback also carries the request time as a
     * long.
     */
    @Override
    default void onInfo(int what, int extra, int qoobId, Object obj, long requestTime) {
    }

    /**
     * Video and ad connect delays arrive through separate methods, each in ms as the parameter
     * name says.
     */
    @Override
    default void onVideoConnectDelay(int ms) {
    }

    @Override
    default void onAdConnectDelay(int ms) {
    }

    @Override
    default void onVideo302Delay(int ms) {
    }

    @Override
    default void onAd302Delay(int ms) {
    }

    @Override
    default void onIsInitial(int isInitial) {
    }

    @Override
    default void onDropVideoFrames(int count) {
    }

    @Override
    default void onVideoRealIpUpdate(int index, int ip) {
    }

    /**
     * This five-argument onError does not clash with MediaPlayer.OnErrorListener's three-argument
     * one, so a class implementing both listener types keeps both overloads.
     */
    @Override
    default void onError(MediaPlayer mp, int what, int extra, int msg, Object obj) {
    }

    @Override
    default void onVideoIndexUpdate(int index, int type) {
    }

    @Override
    default void onReceivePlayByPreload(String taskName) {
    }

    @Override
    default void onVideoCurrentIndexUpdate(int index) {
    }

    @Override
    default void onCdnSwitch() {
    }

    @Override
    default void onCpuUsage(int usage) {
    }

    /** Loading began, with the native player's loading message. */
    default void onStartLoading(Object info) {
    }
}
