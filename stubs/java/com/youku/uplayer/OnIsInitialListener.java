// Stand-in for a callback of the native player (see MediaPlayerProxy).
package com.youku.uplayer;

public interface OnIsInitialListener {
    void onIsInitial(int isInitial);
}
