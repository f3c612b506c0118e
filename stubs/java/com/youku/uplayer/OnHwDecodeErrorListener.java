// Stand-in for a callback of the native player that the player service only stores (see MediaPlayerProxy).
package com.youku.uplayer;

public interface OnHwDecodeErrorListener {
}
