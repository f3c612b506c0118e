/*
 * Builds an explicit ACTION_SEND intent aimed at one of two WeChat screens and starts it from the
 * given activity. shareFriends and shareTimeline differ only in which screen class they name. The
 * boolean result tells the caller whether WeChat could take the share.
 */
package com.alipay.android.shareassist.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * Shares an image (or, without one, a text) to WeChat through WeChat's own share screens, with no
 * app id: to a friend or to the timeline.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class WeixinHelper {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String FRIENDS_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private final Activity mActivity;

    public WeixinHelper(Activity activity) {
        mActivity = activity;
    }

    public boolean shareFriends(Uri uri, String text) {
        return share(FRIENDS_UI, uri, text);
    }

    public boolean shareTimeline(Uri uri, String text) {
        return share(TIMELINE_UI, uri, text);
    }

    /** False when WeChat has no such screen (it is not installed). */
    private boolean share(String screen, Uri uri, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setComponent(new ComponentName(WEIXIN_PACKAGE, screen));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (uri != null) {
            // The read grant lets WeChat open a content URI it could not otherwise read; the text
            // extra is sent as well.
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        // Resolving first avoids the ActivityNotFoundException that startActivity would throw when
        // WeChat or the screen is missing.
        if (mActivity.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        mActivity.startActivity(intent);
        return true;
    }
}
