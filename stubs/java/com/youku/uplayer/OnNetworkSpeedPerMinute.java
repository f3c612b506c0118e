// Stand-in for a callback of the native player (see MediaPlayerProxy).
package com.youku.uplayer;

public interface OnNetworkSpeedPerMinute {
    void onSpeedUpdate(int speed);
    void onNetWorkIncome(int byteSpeed);
    void onNetWorkSpeed(Object speeds);
}
