// Stand-in for the vendor's image loader callback.
package com.alipay.mobile.beehive.util.image;

import android.graphics.drawable.BitmapDrawable;

public interface ImageWorkerCallback {

    void onStart(String source);

    void onProgress(String source, double progress);

    void onSuccess(String source, BitmapDrawable drawable);

    void onFailure(String source, int code, String msg);

    void onCancel(String source);
}
