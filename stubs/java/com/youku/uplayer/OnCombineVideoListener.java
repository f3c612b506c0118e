// Stand-in for a callback of the native player (see MediaPlayerProxy).
package com.youku.uplayer;

public interface OnCombineVideoListener {
    void onCombineProgress(int progress);
    void onCombineVideoFinish();
    void onCombineError(int errorCode);
}
