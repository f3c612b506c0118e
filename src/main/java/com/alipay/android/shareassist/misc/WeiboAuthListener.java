/*
 * Callback interface that WeiboAuthActivity gives to SsoHandler. One of its methods reports how a
 * sign-in through the Weibo app ended.
 */
package com.alipay.android.shareassist.misc;

import android.os.Bundle;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * Hears how a Weibo sign-in through the Weibo app (SsoHandler) ended: the token's values, a
 * cancel, an error, or that the Weibo app could not be used.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public interface WeiboAuthListener {
    /**
     * values carries the token's fields as strings: access_token, expires_in, refresh_token and
     * uid.
     */
    void onComplete(Bundle values);

    void onCancel();

    void onError(int code, String message);

    /**
     * WeiboAuthActivity answers this by falling back to the web page.
     */
    void onSsoAuthFail();
}
