// Stand-in for a callback of the native player (see MediaPlayerProxy).
package com.youku.uplayer;

public interface OnHttp302DelayListener {
    void onVideo302Delay(int ms);
    void onAd302Delay(int ms);
}
