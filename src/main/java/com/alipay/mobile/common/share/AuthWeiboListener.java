/*
 * Success carries the uid and access token that ShareService.getWeiboUserPic takes; failure
 * carries no reason.
 */
package com.alipay.mobile.common.share;

/** Hears how a Weibo sign-in (ShareService.AuthWeibo) ended. */
public interface AuthWeiboListener {
    void onSuccess(String uid, String accessToken);

    void onFail();
}
