/*
 * Shares content to the Alipay app through its share SDK. share checks, in order, that the app is
 * installed, that it supports the API for scene 0, that its version allows scene 1, and that
 * content is present. Each failed check toasts when ShareIsNeedToast allows it, logs Share_Failure
 * and tells the listener through onException. When all checks pass, it logs Share_Success and
 * calls request. request picks a builder by content type, and each builder sends one
 * SendMessageToZFB.Req. share stores mShareType before any request is built, and buildTransaction
 * reads it from there.
 */
package com.alipay.android.shareassist.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.alipay.android.shareassist.utils.ShareIsNeedToast;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.service.ShareService;
import com.alipay.mobile.share.ui.R;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APStockObject;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;

import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录接口 分享至支付宝消息或生活圈
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class ContactApi {

    /**
     * Read on every share call, because the API object is rebuilt each time.
     */
    public static String APP_ID = "";
    /**
     * Replaced on each share call; the request builders send through whatever instance the latest
     * call created.
     */
    private IAPApi api;
    /**
     * Only the failure paths in share use it; nothing here calls onComplete after a request is
     * sent.
     */
    private ShareService.ShareActionListener mCallback;
    /**
     * Set at the start of share and used by buildTransaction to prefix each transaction id.
     */
    private int mShareType;

    public void share(Context context, ShareContent shareParams,
                      ShareService.ShareActionListener callback,
                      int shareType, int shareScene) {
        mShareType = shareType;
        mCallback = callback;

        api = APAPIFactory.createZFBApi(context, APP_ID, false);
        boolean isZFBInstalled = api.isZFBAppInstalled();
        Map<String, String> params = new HashMap<String, String>();
        // Falls back to "text" when shareParams or its content type is null. It is used only as
        // param2 of the behaviour log.
        String type = "text";
        if (null != shareParams) {
            if (null == shareParams.getContentType()) {
                type = "text";
            } else {
                type = shareParams.getContentType();
            }
        }

        Behavor behavor = new Behavor();
        behavor.setParam1("alp");
        behavor.setParam2(type);
        behavor.setBehaviourPro(BizType.SHARE.getDesc());
        Map<String, String> extInfo = new HashMap<String, String>();
        behavor.setExtParam(extInfo);
        LoggerFactory.getTraceLogger().info("share", "isZFBInstalled = " + isZFBInstalled);
        // A missing app is the only failure that gives the listener a localized message; it uses
        // code 40501, the same code written to the log.
        if (!isZFBInstalled) {
            if (ShareIsNeedToast.isNeedToast(shareParams)) {
                Toast.makeText(context, "分享失败，请先安装支付宝客户端", Toast.LENGTH_SHORT).show();
            }
            behavor.setSeedID("Share_Failure");
            extInfo.put("errorCode", "40501");
            extInfo.put("errorMsg", "支付宝客户端未安装");
            LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
            if (mCallback != null) {
                mCallback.onException(mShareType, new ShareException(
                        context.getResources().getString(R.string.share_uninstall), 40501));
            }
            return;
        }
        boolean supportApi = api.isZFBSupportAPI();
        LoggerFactory.getTraceLogger().info("share", "isZFBSupportApi = " + supportApi);
        // The API support check applies only to scene 0; scene 1 is gated by the version check
        // below instead.
        if (0 == shareScene && !supportApi) {
            if (ShareIsNeedToast.isNeedToast(shareParams)) {
                Toast.makeText(context, "分享失败，支付宝客户端版本过低", Toast.LENGTH_SHORT).show();
            }
            behavor.setSeedID("Share_Failure");
            extInfo.put("errorCode", "40501");
            extInfo.put("errorMsg", "支付宝客户端版本过低");
            LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
            if (mCallback != null) {
                mCallback.onException(mShareType, new ShareException());
            }
            return;
        }

        // The install check always passes here, since an uninstalled app returned above. For
        // example, version code 83 fails scene 1 but still allows scene 0.
        boolean isSupportLife = api.isZFBAppInstalled() && api.getZFBVersionCode() >= 84 ? true : false;
        LoggerFactory.getTraceLogger().info("share", "isZFBSupportLife = " + isSupportLife);
        if (1 == shareScene && !isSupportLife) {
            if (ShareIsNeedToast.isNeedToast(shareParams)) {
                Toast.makeText(context, "分享失败，支付宝客户端版本过低", Toast.LENGTH_SHORT).show();
            }
            behavor.setSeedID("Share_Failure");
            extInfo.put("errorCode", "40501");
            extInfo.put("errorMsg", "支付宝客户端版本过低");
            LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
            if (mCallback != null) {
                mCallback.onException(mShareType, new ShareException());
            }
            return;
        }


        // This check runs after the client checks, so a missing or outdated app is reported as
        // 40501 even when shareParams is null.
        if (shareParams == null) {
            LoggerFactory.getTraceLogger().info("share", "shareParams == null");
            // 埋点
            behavor.setSeedID("Share_Failure");
            extInfo.put("errorCode", "1003");
            extInfo.put("errorMsg", "分享参数为空");
            LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
            if (mCallback != null) {
                mCallback.onException(mShareType, new ShareException());
            }
            return;
        }
        //记录成功分享事件
        behavor.setSeedID("Share_Success");
        LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
        request(context, shareParams, shareScene);
    }

    protected void request(Context context, ShareContent shareParams,
                           int shareScene) {
        // 如果没有指定，就直接从这里返回
        if (shareParams.getContentType() == null) {
            LoggerFactory.getTraceLogger().debug("share", "ContentType() == null");
            return;
        }

        if (shareParams.getContentType().equals("url")) {
            // 处理分享url
            doUrlRequest(shareParams, shareScene);
            LoggerFactory.getTraceLogger().debug("share", "share url");
            return;
        }

        if (shareParams.getContentType().equals("stock")) {
            doStockRequest(shareParams, shareScene);
            LoggerFactory.getTraceLogger().debug("share", "share stock");
            return;
        }

        // Both "image" and "image_byte" take their data from getImage bytes.
        if (shareParams.getContentType().equals("image") || shareParams.getContentType().equals("image_byte")) {
            doByteImageRequest(shareParams, shareScene);
            LoggerFactory.getTraceLogger().debug("share", "share image");
            return;
        }

    }

    /**
     * When the bytes are null the message carries a null media object. When BitmapFactory cannot
     * decode them, the image object is built from a null bitmap.
     */
    private void doByteImageRequest(ShareContent shareParams, int shareScene) {
        byte[] imageData = shareParams.getImage();
        Bitmap bmp = null;
        APImageObject imgObj = null;
        if (imageData != null) {
            bmp = BitmapFactory.decodeByteArray(imageData, 0,
                    imageData.length);
            imgObj = new APImageObject(bmp);
            if (bmp != null) {
                // The bitmap is recycled right after it is wrapped, before the request is sent.
                bmp.recycle();
            }
        }
        APMediaMessage msg = new APMediaMessage();
        msg.mediaObject = imgObj;
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.message = msg;
        req.transaction = buildTransaction("image");
        // 场景：1 生活圈，0 好友
        if (shareScene == 1) {
            req.scene = 1;
        } else if (shareScene == 0) {
            req.scene = 0;
        }
        api.sendReq(req);
    }

    private void doUrlRequest(ShareContent shareParams, int shareScene) {
        APWebPageObject webPage = new APWebPageObject();
        // The share URL becomes the page link. Title and content become the message title and
        // description, and the icon URL and image bytes serve as the thumbnail.
        webPage.webpageUrl = shareParams.getUrl();
        APMediaMessage msg = new APMediaMessage();
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getContent();
        msg.mediaObject = webPage;
        msg.thumbUrl = shareParams.getIconUrl();
        msg.thumbData = shareParams.getImage();// 传递本地图片数据
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.message = msg;
        req.transaction = buildTransaction("webpage");
        // 场景：1 生活圈，0 好友
        if (shareScene == 1) {
            req.scene = 1;
        } else if (shareScene == 0) {
            req.scene = 0;
        }
        api.sendReq(req);
    }

    private void doStockRequest(ShareContent shareParams, int shareScene) {
        HashMap<String, Object> info = shareParams.getExtraInfo();
        // Missing extra info ends the share with only a trace log and no listener callback.
        if (null == info) {
            LoggerFactory.getTraceLogger().debug("share", "info == null");
            return;
        }

        try {
            APStockObject stock = new APStockObject();
            if (info.get("stockName") != null) {
                stock.stockName = (String) info.get("stockName");
            }

            if (info.get("stockCode") != null) {
                stock.stockCode = (String) info.get("stockCode");
            }

            if (info.get("stockPrice") != null) {
                stock.stockPrice = (String) info.get("stockPrice");
            }

            if (info.get("stockPriceChange") != null) {
                stock.stockPriceChange = (String) info.get("stockPriceChange");
            }

            if (info.get("stockPriceChangeRatio") != null) {
                stock.stockPriceChangeRatio = (String) info.get("stockPriceChangeRatio");
            }

            if (info.get("status") != null) {
                // status must be an Integer and the other fields Strings. A value of the wrong
                // type throws ClassCastException, which the catch below turns into a log entry and
                // no request.
                stock.status = (Integer) info.get("status");
            }

            // The stock card links to the share URL, which may be null.
            stock.webUrl = shareParams.getUrl();

            APMediaMessage msg = new APMediaMessage();
            msg.mediaObject = stock;
            msg.thumbUrl = shareParams.getIconUrl();
            msg.thumbData = shareParams.getImage();// 传递本地图片数据
            SendMessageToZFB.Req req = new SendMessageToZFB.Req();
            req.message = msg;
            req.transaction = buildTransaction("stock");
            // 场景：1 生活圈，0 好友
            if (shareScene == 1) {
                req.scene = 1;
            } else if (shareScene == 0) {
                req.scene = 0;
            }
            api.sendReq(req);
        } catch (Exception e) {
            // Any failure while building or sending is only logged; the listener is not told.
            LoggerFactory.getTraceLogger().error("share", e.toString());
        }

    }

    /**
     * The id is the share type and "_", then the type followed by the current millis, e.g. 1024,
     * "webpage" and 1234 give "1024_webpage1234". Two shares of one type in the same millisecond get
     * equal ids. The Alipay app sends it back with its reply, which is thus reported under the
     * share's own type.
     */
    private String buildTransaction(final String type) {
        // When type is null the id is just the share type and the millis, e.g. 1024 and 1234 give
        // "1024_1234".
        return mShareType + "_" + ((type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis());
    }
}
