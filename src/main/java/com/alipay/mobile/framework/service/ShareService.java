/*
 * The host sets up the service with the init methods and setAppName, and registers its hooks with
 * the set methods, each of which the matching get method reads back. It then calls silentShare,
 * whose outcome reaches the ShareActionListener. Weibo sign-in uses callbacks: AuthWeibo takes a
 * listener that is held until unRegisterAuthWeiboListener, and the uid and token from its
 * onSuccess feed getWeiboUserPic. WeChat sign-in takes no listener: the avatar URL from
 * getWeixinUserPic(code) goes to the listener set with setWeixinUserPicListener, so that listener
 * is set before the call.
 */
package com.alipay.mobile.framework.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.alipay.mobile.common.share.AuthWeiboListener;
import com.alipay.mobile.common.share.ContactShareListener;
import com.alipay.mobile.common.share.GetWeiboUserPicListener;
import com.alipay.mobile.common.share.GetWeixinUserPicListener;
import com.alipay.mobile.common.share.GroupShareListener;
import com.alipay.mobile.common.share.QRCodeShareInterceptor;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.common.share.ShareSearchCodeListener;
import com.alipay.mobile.common.share.ShareTokenListener;
import com.alipay.mobile.common.share.TencentFilterListener;
import com.alipay.mobile.framework.service.ext.ExternalService;

/**
 * The share module's service, found with getExtServiceByInterface(ShareService.class.getName()):
 * shares content to a channel (share types 2 SMS, 4 Weibo, 8 WeChat session, 16 WeChat timeline,
 * 32 copy link, 64/128 Laiwang friend/timeline, 256 QZone, 512 QQ, 1024/2048/16384 Alipay
 * contacts, 4096 DingTalk, 8192 Alipay group, 65535 open the URL), takes the channels' app keys,
 * and signs in with Weibo and WeChat.
 */
public abstract class ShareService extends ExternalService {

    /** Hears how each share ended. */
    public interface ShareActionListener {
        /**
         * shareType is the type that was given to silentShare, for example 8 for a WeChat session.
         */
        void onComplete(int shareType);

        /**
         * The exception's status code gives the reason, for example 1001 cancelled or 40501 for an
         * app that is not installed.
         */
        void onException(int shareType, ShareException exception);
    }

    public abstract void silentShare(ShareContent shareContent, int shareType, String biz);

    public abstract void setShareActionListener(ShareActionListener shareActionListener);

    public abstract ShareActionListener getShareActionListener();

    public abstract void AuthWeibo(AuthWeiboListener authWeiboListener);

    public abstract AuthWeiboListener getAuthWeiboListener();

    public abstract void unRegisterAuthWeiboListener();

    public abstract void getWeiboUserPic(String uid, String accessToken, int size, GetWeiboUserPicListener getWeiboUserPicListener);

    public abstract void AuthWeixin();

    public abstract void getWeixinUserPic(String code);

    public abstract GetWeixinUserPicListener getWeixinUserPicListener();

    public abstract void setWeixinUserPicListener(GetWeixinUserPicListener getWeixinUserPicListener);

    public abstract boolean shareMMFriendsByIntent(Activity activity, Uri uri, String text);

    public abstract boolean shareMMTimelineByIntent(Activity activity, Uri uri, String text);

    /**
     * Each init method takes the keys of one channel; the DingTalk app can also be checked with
     * isDingDingInstalled and isDingDingSupported.
     */
    public abstract void initWeixin(String appId, String appSecret);

    public abstract void initLaiwang(String token, String secretId);

    public abstract void initWeiBo(String appId, String appSecret, String redirectUrl);

    public abstract void setAppName(String appName);

    public abstract void initQQ(String appId);

    public abstract void initQZone(String appId);

    public abstract void initAlipayContact(String appId);

    public abstract void initDingDing(String appId);

    public abstract void setQRCodeShareInterceptor(QRCodeShareInterceptor qrCodeShareInterceptor);

    public abstract QRCodeShareInterceptor getQRCodeShareInterceptor();

    public abstract void setContactShareListener(ContactShareListener contactShareListener);

    public abstract ContactShareListener getContactShareListener();

    public abstract TencentFilterListener getTencentFilterListener();

    public abstract void setTencentFilterListener(TencentFilterListener tencentFilterListener);

    public abstract boolean isDingDingInstalled(Context context);

    public abstract boolean isDingDingSupported(Context context);

    public abstract boolean isChannelClientInstalled(int channelType);

    public abstract ShareTokenListener getShareTokenListener();

    public abstract void setShareTokenListener(ShareTokenListener shareTokenListener);

    public abstract GroupShareListener getGroupShareListener();

    public abstract void setGroupShareListener(GroupShareListener groupShareListener);

    public abstract ShareSearchCodeListener getShareSearchCodeListener();

    public abstract void setShareSearchCodeListener(ShareSearchCodeListener shareSearchCodeListener);
}
