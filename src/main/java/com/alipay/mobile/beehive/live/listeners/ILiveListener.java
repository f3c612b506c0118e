/*
 * The three callbacks of a push view: state changes, errors with a message, and network status
 * changes, all reported as int codes.
 */
package com.alipay.mobile.beehive.live.listeners;

/**
 * Hears a push view: its state codes (LiveState, and 1101 / 1102 when the camera / microphone
 * opened), its errors and its network status codes.
 */
public interface ILiveListener {
    void onLiveStateChanged(int code);

    void onError(int code, String message);

    void onNetStatusChanged(int code);
}
