/*
 * Shares content to WeChat chats or the timeline through the WeChat OpenSDK. share stores the
 * share type and listener in fields, then request registers the API and stops with a report when
 * the client is missing or too old. With no image bytes and no image URL it sends plain text; with
 * only a URL it loads the image and tries to turn it into small JPEG bytes; otherwise it goes
 * straight on. doRequest fills in a default icon when no image bytes remain, then picks an image,
 * mini program or web page message by content type. The stored type and listener are read again by
 * the image load callbacks and by buildTransaction, so a new share on the same instance replaces
 * them for any load still pending.
 */
package com.alipay.android.shareassist.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.android.shareassist.utils.ShareIsNeedToast;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.service.ShareService;
import com.alipay.mobile.framework.service.common.ImageLoaderListener;
import com.alipay.mobile.framework.service.common.ImageLoaderService;
import com.alipay.mobile.share.ui.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * 微信分享
 */

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class WeixinApi {
    // 缩略图最大限制
    private static final int LIMIT_SIZE = 256 * 1024;

    /**
     * A loaded bitmap whose raw size reaches this 2 MiB is not compressed at all, so its image is
     * not used.
     */
    private static final int MAX_SIZE = 2048 * 1024;

    /**
     * The compressed JPEG must be under this 32 KiB to become the share's image; otherwise it is
     * dropped and doRequest substitutes a default icon.
     */
    private static final int WEIXIN_SIZE = 32 * 1024;
    // 绑定支付宝的微信appId
    public static String APP_ID = "";
    // 绑定支付宝的微信 Secret
    public static String APP_SECRET = "";
    
    /**
     * contentType，分享网页类型，为图片时
     */
    public static String CONTENT_IMAGE = "image";
    
    /**
     * Content type that selects the mini program share, whose user name and page path come from
     * extra info under the two keys below.
     */
    public static String CONTENT_MINIPROGRAM = "miniprogram";
    public static String KEY_MINIPROGRAM_USERNAME = "userName";
    public static String KEY_MINIPROGRAM_PATH = "path";
    
    /**
     * Set on each share and read by request's failure reports, by the image load callbacks and by
     * buildTransaction.
     */
    private ShareService.ShareActionListener mCallback;
    private int mShareType;

    /**
     * 分享
     */
    public void share(Context context, ShareContent shareParams,
                      boolean timeLine, ShareService.ShareActionListener callback, int shareType) {
        // Both fields must be set before request runs, because its failure paths and the
        // transaction tag read them.
        mShareType = shareType;
        mCallback = callback;
        request(context, shareParams, timeLine);
    }

    /**
     * 发起分享
     * 
     * @param shareParams
     * @param timeLine
     * @param context
     */
    protected void request(final Context context,
                           final ShareContent shareParams, final boolean timeLine) {
        // 直接在调用页面内初始化
        final IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        // 将该app注册到微信
        api.registerApp(APP_ID);
        // Each client check may show a toast, reports to the listener under the stored share type
        // and returns without sending; a missing client reports code 40501 with the uninstall
        // message.
        if (!api.isWXAppInstalled()) {
            if (ShareIsNeedToast.isNeedToast(shareParams)) {
                Toast.makeText(context, R.string.weixin_not_install,
                        Toast.LENGTH_SHORT).show();
            }
            if (mCallback != null) {
                mCallback
                        .onException(
                                mShareType,
                                new ShareException(context.getResources()
                                        .getString(R.string.share_uninstall),
                                        40501));
            }
            return;
        }
        // 微信客户端支持的最低API版本
        if (api.getWXAppSupportAPI() < 553713665) {
            // A client below the required API level is reported with a ShareException carrying no
            // message or code.
            if (ShareIsNeedToast.isNeedToast(shareParams)) {
                Toast.makeText(context, R.string.weixin_not_support_api,
                        Toast.LENGTH_SHORT).show();
            }
            if (mCallback != null) {
                mCallback.onException(mShareType, new ShareException());
            }
            return;
        }

        // Caller-supplied bytes take precedence; the image URL is loaded only when no bytes are
        // given.
        byte[] thumData = shareParams.getImage();

        final String imgUrl = shareParams.getImgUrl();
        if (thumData == null) {
        	// 如果既没有图片的二进制，也没有图片的url，按文字发送
        	if (TextUtils.isEmpty(imgUrl)) {
        		// The text share skips doRequest, so no default icon is added.
        		doTxtRequest(api, shareParams, timeLine);
        		return ;
        	}
            try {
                // An exception from the service lookup or the load call is caught below and ends
                // request without sending anything.
                ImageLoaderService imageLoaderService = LauncherApplicationAgent
                        .getInstance().getMicroApplicationContext()
                        .findServiceByInterface(ImageLoaderService.class.getName());
                // The share is sent from onPostLoad or onFailed, not from this method, so request
                // returns before the message goes out.
                imageLoaderService.startLoad("BANK_ICON", null,
                        imgUrl, new ImageLoaderListener() {
                            @Override
                            public void onPreLoad(String agentKey) {
                            }

                            @Override
                            public void onPostLoad(String agentKey,
                                                   Bitmap bitmap) {
                                // 如果图片加载成功，并且二进制的大小小于回调时传入的值，
                                // 则将图片值传递
                                if (bitmap != null) {
                                    // Raw size is bytes per row times rows, e.g. a 400x400
                                    // ARGB_8888 bitmap is 1600 * 400 = 640000 bytes: under
                                    // MAX_SIZE but over LIMIT_SIZE, so it is compressed as JPEG at
                                    // quality 33.
                                    int size = bitmap.getRowBytes()
                                            * bitmap.getHeight();
                                    if (size < MAX_SIZE) {
                                        int quality = 100;
                                        if (size > LIMIT_SIZE) {
                                            quality = 33;
                                        }
                                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                                        bitmap.compress(
                                                Bitmap.CompressFormat.JPEG,
                                                quality, os);
                                        // The log shows the compressed size in whole KiB, rounded
                                        // down by integer division.
                                        byte[] bits = os.toByteArray();
                                        LoggerFactory
                                                .getTraceLogger()
                                                .info("WeixinApi",
                                                        "size="
                                                                + bits.length
                                                                / 1024);
                                        // Only output under 32768 bytes replaces the image on the
                                        // caller's ShareContent, which is changed in place.
                                        if (bits.length < WEIXIN_SIZE) {
                                            shareParams.setImage(os
                                                    .toByteArray());
                                        }
                                    }
                                }
                                // 调用发送分享函数
                                doRequest(context, api, shareParams, timeLine);
                            }

                            // A failed load still shares, just without the loaded image, so
                            // doRequest falls back to a default icon.
                            @Override
                            public void onFailed(String agentKey,
                                                 int errorCode, String msg) {
                                // 调用发送分享函数
                                doRequest(context, api, shareParams, timeLine);
                            }

                            @Override
                            public void onProgressUpdate(String agentKey,
                                                         double progressRatio) {
                            }

                            @Override
                            public void onCancelled(String agentKey) {
                            }
                        }, -1, -1);

            } catch (Exception e) {
            }
        } else {
            doRequest(context, api, shareParams, timeLine);
        }
    }

    /**
     * 分享请求，具体调起网页分享、图片分享或小程序分享
     * 
     * @param context
     * @param api
     * @param shareParams
     * @param timeline
     */
    private void doRequest(final Context context, IWXAPI api,
                           ShareContent shareParams, boolean timeline) {
        // 如果用户没有传入默认图片或者使用了其中获取图片失败，使用默认图标
        if (shareParams.getImage() == null) {
            // The default icon comes from the "default_icon" extra only when its value is a byte
            // array; otherwise the bundled drawable is PNG-encoded. This runs before any of the
            // three builders, so each receives the filled-in image bytes.
            if (shareParams.getExtraInfo() != null
                    && shareParams.getExtraInfo().containsKey("default_icon")
                    && shareParams.getExtraInfo().get("default_icon") instanceof byte[]) {
            	
            	shareParams.setImage((byte[]) shareParams.getExtraInfo().get(
            			"default_icon"));
            } else {
            	shareParams.setImage(getDefaultIcon(context));
            }
         }
        
        String contentType = shareParams.getContentType();
        // A null, empty or unrecognized content type falls through to the web page share.
        if (!TextUtils.isEmpty(contentType) && CONTENT_IMAGE.equals(contentType)) {
            doImageRequest(api, shareParams, timeline);
        } else if(CONTENT_MINIPROGRAM.equals(contentType)){
        	doMiniprogramShare(api, shareParams);
        } else {
            doWebRequest(api, shareParams, timeline);
        }
    }


    private void doMiniprogramShare(IWXAPI api, ShareContent shareParams){

        // Without extra info there is no user name or path, so nothing is sent and the listener is
        // not called.
        Map<String,Object> options = shareParams.getExtraInfo();
        if(options == null){
            return;
        }

        String webpageUrl = shareParams.getUrl();
        String title = shareParams.getTitle();
        String description = shareParams.getContent();
        byte[] bitmapBytes = shareParams.getImage();

        // Both values are cast to String; a value of another type throws ClassCastException.
        String userName = (String)options.get(KEY_MINIPROGRAM_USERNAME);
        String path = (String)options.get(KEY_MINIPROGRAM_PATH);

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl;
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObj.userName = userName;         // 小程序原始ID
        miniProgramObj.path = path;          	// 小程序页面路径

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;
        msg.description = description;
        msg.thumbData = bitmapBytes;        // 小程序消息封面图片

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        // The timeline flag is not consulted here; a mini program always goes to a chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
        api.sendReq(req);

    }

    /**
     * 分享图片
     * @param api
     * @param shareParams
     * @param timeline
     */
    private void doImageRequest(IWXAPI api, ShareContent shareParams,
            boolean timeline) {
        WXImageObject imageObj = new WXImageObject();
        // The image bytes and the image URL are both passed, as image data and image path.
        imageObj.imageData = shareParams.getImage();
        imageObj.imagePath = shareParams.getImgUrl();
        WXMediaMessage msg = new WXMediaMessage(imageObj);
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getContent();
        // 使用自定义缩略图
        if (shareParams.getExtraInfo() != null) {
            // A "thumbData" extra that is not a byte array fails the cast, is caught, and leaves
            // the message without a thumbnail.
            Object thumbData = shareParams.getExtraInfo().get("thumbData");
            if(thumbData != null){
                try {
                    msg.thumbData = (byte[])thumbData;
                }catch (Exception e){

                }
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Image shares reuse the "webpage" tag in their transaction.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 分享网页
     * @param api
     * @param shareParams
     * @param timeline
     */
    private void doWebRequest(IWXAPI api, ShareContent shareParams,
            boolean timeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareParams.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getContent();
        // The image bytes, which may be the loaded JPEG or a default icon, become the page
        // thumbnail.
        msg.thumbData = shareParams.getImage();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 文字信息分享
     * 
     * @param api
     * @param shareParams
     * @param timeline
     */
    private void doTxtRequest(IWXAPI api, ShareContent shareParams,
            boolean timeline) {
        WXTextObject textObj = new WXTextObject();
        // The content serves as both text and description; title, URL and image are not sent.
        textObj.text = shareParams.getContent();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = shareParams.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 获取默认的图标
     * 
     * @return
     */
    private byte[] getDefaultIcon(Context context) {
        // PNG is lossless, so the quality value of 100 has no effect; the result is not checked
        // against WEIXIN_SIZE.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ap_def_share_icon);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);// 设置压缩的格式
        return baos.toByteArray();
    }

    /**
     * 构建transaction
     * 
     * @return
     */
    private String buildTransaction(final String type) {
        // The transaction is the share type and "_", then the type tag followed by the current
        // milliseconds, for example "8_text" + millis. A null type gives no tag. WeChat sends it back
        // with its reply, which is thus reported under the share's own type.
        return mShareType + "_" + ((type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis());
    }
}
