// Stand-in for a callback of the native player (see MediaPlayerProxy).
package com.youku.uplayer;

public interface OnMidADPlayListener {
    boolean onStartPlayMidAD(int index);
    boolean onEndPlayMidAD(int index);
    void onLoadingMidADStart();
}
