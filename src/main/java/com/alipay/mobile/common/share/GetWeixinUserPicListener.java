/*
 * Registered through ShareService.setWeixinUserPicListener; answers getWeixinUserPic.
 */
package com.alipay.mobile.common.share;

/** Hears the URL of the signed-in WeChat user's avatar. */
public interface GetWeixinUserPicListener {
    void onSuccess(String userPicUrl);

    void onFail();
}
