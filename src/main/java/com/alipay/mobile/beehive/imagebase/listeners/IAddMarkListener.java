/*
 * The two outcomes of adding a mark, each with an extra object passed alongside; quality goes with
 * the resulting bitmap.
 */
package com.alipay.mobile.beehive.imagebase.listeners;

import android.graphics.Bitmap;

/**
 * The result of HiddenMarkAddTask: the marked image and its quality, or the error code.
 */
public interface IAddMarkListener {
    void onSuccess(Bitmap bitmap, int quality, Object extra);

    void onFailed(int code, String msg, Object extra);
}
