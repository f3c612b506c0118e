// Stand-in for a callback of the native player (see MediaPlayerProxy).
package com.youku.uplayer;

public interface OnConnectDelayListener {
    void onVideoConnectDelay(int ms);
    void onAdConnectDelay(int ms);
}
