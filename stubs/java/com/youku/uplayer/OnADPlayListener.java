// Stand-in for a callback of the native player (see MediaPlayerProxy).
package com.youku.uplayer;

public interface OnADPlayListener {
    boolean onStartPlayAD(int index);
    boolean onEndPlayAD(int index);
}
