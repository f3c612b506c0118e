// Stand-in for a callback of the native player (see MediaPlayerProxy).
package com.youku.uplayer;

public interface OnScreenShotFinishListener {
    void onScreenShotFinished();
    void onScreenShotProgress(int progress);
    void onScreenShotError(int errorCode);
    void onPreviewChange(Object data);
    void onPreviewEnd();
}
