// Stand-in for the mobile framework's image loading callbacks; agentKey is the loaded path.
package com.alipay.mobile.framework.service.common;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onPreLoad(String agentKey);

    void onPostLoad(String agentKey, Bitmap bitmap);

    void onFailed(String agentKey, int errorCode, String msg);

    void onProgressUpdate(String agentKey, double progressRatio);

    void onCancelled(String agentKey);
}
