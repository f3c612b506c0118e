// Stand-in for a callback of the native player (see MediaPlayerProxy).
package com.youku.uplayer;

public interface OnSliceUpdateListener {
    void onVideoSliceStart(int slice, int type);
    void onVideoSliceEnd(int startTime, int bufferTime);
}
