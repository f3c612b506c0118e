/*
 * Passed with each getWeiboUserPic call; failure carries no reason.
 */
package com.alipay.mobile.common.share;

/** Hears the URL of a Weibo user's avatar. */
public interface GetWeiboUserPicListener {
    void onSuccess(String userPicUrl);

    void onFail();
}
