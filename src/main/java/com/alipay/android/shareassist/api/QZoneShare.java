/*
 * Shares a title, summary, optional link and one image URL to Qzone through the Tencent SDK, and
 * reports the result through CallBackUtils under code 256. share stores the context, creates a
 * Tencent instance and a QzoneShare, and builds the bundle. doShareToQzone finds an Activity and
 * starts the share through the static mTencent. Each listener callback logs a behaviour record,
 * reports the result, and releases mQzoneShare.
 */
package com.alipay.android.shareassist.api;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.alipay.android.shareassist.utils.CallBackUtils;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class QZoneShare {
	private Context QZonecontext;
	/**
	 * Public and static, so changing it affects every later Qzone share.
	 */
	public static String mAppid = "YOUR_QQ_APP_ID";
	/**
	 * Static and replaced on every share call; doShareToQzone shares through this field.
	 */
	public static Tencent mTencent;
	private QzoneShare mQzoneShare;

    public void share(Context context, ShareContent shareContent) {
        // Only the context is checked. A null shareContent throws inside the try below and ends in
        // the empty catch, with no callback.
        if (context == null) {
            return;
        }
        try {
            QZonecontext = context;
            // Unlike the QQ share, no FileProvider authority is passed here.
            mTencent = Tencent.createInstance(mAppid, context);
            mQzoneShare = new QzoneShare(QZonecontext, mTencent.getQQToken());
            Bundle params = new Bundle();
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, 1);
            params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareContent.getTitle());//标题
            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareContent.getContent());//内容
            // The local image URL is only logged and never goes into the bundle.
            LoggerFactory.getTraceLogger().info("share","6   "+shareContent.getUrl() + "   "+shareContent.getImgUrl() +"   "+shareContent.getLocalImageUrl());
            // Only a null URL is skipped; an empty string is still sent as the target URL.
            if (shareContent.getUrl() != null) {
                params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareContent.getUrl());//链接
            }
            // Exactly one image URL is always sent: the content's own URL if it is non-empty,
            // otherwise the fixed default below.
            if (shareContent.getImgUrl() != null && !shareContent.getImgUrl().isEmpty()) {
                //网络图片的链接
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(shareContent.getImgUrl());
                params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
            } else {
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add("https://pic.example/i/mobileapp/png/201410/3dIQjERc5F.png");
                params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
            }
           // Any throwable up to this point, including a null shareContent, is dropped by the
           // empty catch with no log.
           doShareToQzone(params, shareContent.getContentType());
        } catch (Throwable e) {
        }

	}

	/**
	 * Clearing the field after releasing means repeated callbacks do nothing.
	 */
	private void release() {
		if (mQzoneShare != null) {
			mQzoneShare.releaseResource();
			mQzoneShare = null;
		}
	}

    private void doShareToQzone(final Bundle params, final String contentType) {

        Activity topActivity = null;//如果上下文包装的是Activity，则为对应的activity，否则为null
        // Prefers an Activity wrapped by the stored context, and falls back to the framework's top
        // activity.
        if (QZonecontext != null && QZonecontext instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) QZonecontext).getBaseContext();
            if (baseContext instanceof Activity) {
                topActivity = (Activity) baseContext;
            }
        }
        if (topActivity == null) {
            topActivity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        }
        if (topActivity == null){
            LoggerFactory.getTraceLogger().debug("share", "topContent == null");
            return;
        }
        final Behavor behavor = new Behavor();
        behavor.setParam1("qqZone");
        behavor.setParam2(contentType);
        behavor.setBehaviourPro(BizType.SHARE.getDesc());
        final Map<String, String> extraParams = new HashMap<String, String>();
        behavor.setExtParam(extraParams);
        try {
            // The share goes through mTencent, so mQzoneShare is used here only to be released in
            // the callbacks.
            mTencent.shareToQzone(topActivity, params, new IUiListener() {
                @Override
                public void onCancel() {
                    behavor.setSeedID("Share_Failure");
                    extraParams.put("errorCode", "1001");
                    extraParams.put("errorMsg","用户取消");
                    LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
                    // A cancel is reported with 1001, matching the logged errorCode.
                    CallBackUtils.onException(256, 1001);
                    release();
                }

                @Override
                public void onError(UiError error) {
                    behavor.setSeedID("Share_Failure");
                    extraParams.put("errorCode", "1003");
                    extraParams.put("errorMsg","未知错误");
                    LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
                    CallBackUtils.onException(256, 1003);//未知异常
                    release();
                }

                @Override
                public void onComplete(Object response) {
                    behavor.setSeedID("Share_Success");
                    LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
                    CallBackUtils.onSuccess(256);
                    release();
                }
            });
        } catch (Throwable e) {
            // A throw from shareToQzone gets the same 1003 fields as onError, plus an error trace,
            // with no CallBackUtils call.
            behavor.setSeedID("Share_Failure");
            extraParams.put("errorCode", "1003");
            extraParams.put("errorMsg","未知错误");
            LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
            LoggerFactory.getTraceLogger().error("qqzone", e);
        }

    }
}
