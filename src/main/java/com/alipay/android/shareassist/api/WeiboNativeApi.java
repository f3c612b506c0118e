/*
 * Shares text, an optional link and an optional image to the Weibo client through the Weibo SDK.
 * share rejects bad parameters or context, installs the SDK with the static credentials and
 * creates a WbShareHandler for the Activity behind the context. It then builds the text, decodes
 * the image bytes and hands both to send, which sends one WeiboMultiMessage. The handler and the
 * decoded bitmap stay in fields, so doCallback needs an earlier share to have created the handler,
 * and release frees the bitmap kept from the last share.
 */
package com.alipay.android.shareassist.api;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.service.ShareService;
import com.alipay.mobile.share.ui.R;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * 微博
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class WeiboNativeApi {
    /**
     * Public static credentials read by each share when it builds AuthInfo; changing them affects
     * every later share in the process.
     */
    public static String APP_ID = "926328166";
    public static String REDIRECT_URL = "https://www.alipay.com/";
    public static String SCOPE = "";
    private AuthInfo mAuthInfo;
    private WbShareHandler mShareHandler;
    /**
     * Decoded from the share's image bytes and kept after sending; freed by release, either
     * directly or at the start of the next share.
     */
    private Bitmap mImage;

    /**
     * 分享
     * @param context
     * @param shareParams
     * @param callback
     */
    public void share(Context context, ShareContent shareParams,
            ShareService.ShareActionListener callback) {
        // Parameters are checked before the context, so a null shareParams is reported even when
        // the context is also invalid; each failure goes to the callback with type 4.
        if (!checkParams(shareParams, callback)) {
            return;
        }
        if (!checkContext(context, callback)) {
            return;
        }
        // checkContext has already confirmed a ContextWrapper whose base context is an Activity,
        // so this cast holds; the handler is bound to that Activity rather than to the wrapper.
        Activity activity = (Activity) ((ContextWrapper) context)
                .getBaseContext();
        mAuthInfo = new AuthInfo(context, APP_ID, REDIRECT_URL, SCOPE);
        WbSdk.install(context, mAuthInfo);

        // 创建微博分享接口实例
        mShareHandler = new WbShareHandler(activity);
        // 注册到微博客户端
        mShareHandler.registerApp();

        String text = shareParams.getContent();
        if (shareParams.getUrl() != null && text != null) {
            text += shareParams.getUrl();
        }
        // Recycles the bitmap left by an earlier share before mImage is replaced.
        release();

        if (shareParams.getImage() != null) {
            byte[] photoBytes = shareParams.getImage();
            mImage = BitmapFactory.decodeByteArray(photoBytes, 0,
                    photoBytes.length);
        }

        // The URL goes out twice: inside the text and as the text object's action URL.
        send(shareParams.getTitle(), text, shareParams.getUrl(), mImage);
    }

    /**
     * 检查分享的参数
     * 
     * @param shareParams
     * @param callback
     */
    private boolean checkParams(ShareContent shareParams,
                             ShareService.ShareActionListener callback) {
        if (shareParams == null) {
            if (null != callback) {
                callback.onException(
                        4,
                        new ShareException("微博分享异常，分享参数为空"));
            }
            return false;
        }

        // Builds the same text as share so the emptiness test matches what will be sent; null
        // content fails even when a URL is given.
        String text = shareParams.getContent();
        if (shareParams.getUrl() != null && text != null) {
            text += shareParams.getUrl();
        }
        if (TextUtils.isEmpty(text)) {
            if (null != callback) {
                callback.onException(
                        4,
                        new ShareException("微博分享异常，分享内容为空"));
            }
            return false;
        }
        return true;
    }

    /**
     * 检查context对象
     * 
     * @param context
     * @param callback
     * @return
     */
    private boolean checkContext(Context context, ShareService.ShareActionListener callback) {
        // The base context must itself be an Activity, not just any context held inside the
        // wrapper.
        if (!(context instanceof ContextWrapper)) {
            if (null != callback) {
                callback.onException(
                        4,
                        new ShareException("微博分享异常，类型非法，context不为ContextWrapper"));
            }
            return false;
        } else if (!(((ContextWrapper) context).getBaseContext() instanceof Activity)) {
            if (null != callback) {
                callback.onException(
                        4,
                        new ShareException("微博分享异常，类型非法，context不为Activity"));
            }
            return false;
        }

        return true;
    }

    private void send(String title, String content, String url, Bitmap image) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        // 设置文本、分享标题和分享链接
        textObject.text = content;
        textObject.title = title;
        textObject.actionUrl = url;
        weiboMessage.textObject = textObject;
        // With no image the message carries only the text object.
        if (image != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(image);
            weiboMessage.imageObject = imageObject;
        }
        mShareHandler.setProgressId(R.layout.ap_activity_transparent);						// 设置分享回调页面透明
        mShareHandler.shareMessage(weiboMessage, true);
    }

    /**
     * 提供进入时的处理，处理分享的回调
     * @param intent
     * @param shareCallback
     */
    public void doCallback(Intent intent, WbShareCallback shareCallback){
        // Hands the result Intent from the Weibo client to the given callback through the handler
        // created by the latest share.
        mShareHandler.doResultIntent(intent, shareCallback);
    }

    /**
     * 释放bitmap
     */
    public void release() {
        // Setting the field to null after recycling lets release run again, or the next share
        // start, without touching the recycled bitmap.
        if (mImage != null) {
            mImage.recycle();
            mImage = null;
        }
    }
}
