// Stand-in for a callback of the native player (see MediaPlayerProxy).
package com.youku.uplayer;

import android.media.MediaPlayer;

public interface OnNetworkErrorListener {
    void onError(MediaPlayer mp, int what, int extra, int msg, Object obj);
}
