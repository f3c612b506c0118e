/*
 * Runs one HTTP request per call on a new background thread and hands the response text, or any
 * thrown exception, to the listener; the listener therefore runs on that thread, not on the
 * caller's.
 */
package com.alipay.android.shareassist.misc;

import com.alipay.android.shareassist.api.WeiboApi;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class AsyncWeiboRunner {

    public static void request(final String url, final WeiboParameters params, final String httpMethod, final WeiboApi.RequestListener listener) {
        new Thread() {
            public void run() {
                try {
                    // The "pic" value of the same parameters is passed separately to
                    // HttpManager.openUrl; an exception thrown by the request or by onComplete
                    // itself lands in the catch below and goes to onException.
                    String resp = HttpManager.openUrl(url, httpMethod, params, params.getValue("pic"));

                    if (listener != null) {
                        listener.onComplete(resp);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onException(e);
                    }
                }
            }
        }.start();
    }
}
