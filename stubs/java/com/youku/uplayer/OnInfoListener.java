// Stand-in for a callback of the native player (see MediaPlayerProxy).
package com.youku.uplayer;

public interface OnInfoListener {
    void onInfo(int what, int extra, int qoobId, Object obj, long requestTime);
}
