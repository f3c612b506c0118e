// Stand-in for the Tencent SDK's share to QZone (sent by tauth.Tencent.shareToQzone); the
// constants are the keys of the share's parameters.
package com.tencent.connect.share;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class QzoneShare {

    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

    public QzoneShare(Context context, QQToken token) {
    }

    /** Nothing is held between shares. */
    public void releaseResource() {
    }
}
