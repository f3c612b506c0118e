// Stand-in for a callback of the native player (see MediaPlayerProxy).
package com.youku.uplayer;

public interface OnPostADPlayListener {
    boolean onStartPlayPostAD(int length);
    boolean onEndPlayPostAD(int time);
}
