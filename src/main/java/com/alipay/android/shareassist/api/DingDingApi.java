/*
 * Shares one ShareContent to DingTalk through its share SDK and records each attempt as a share
 * behavior entry. share stores the context, listener and share type, and builds the SDK client. It
 * then checks, in order, that the DingTalk app is installed and that it supports the API, and only
 * then dispatches on the content type to one of the private request builders. Each builder wraps
 * its payload in a DDMediaMessage inside a SendMessageToDD.Req and sends it through the client
 * share just created, so the builders must only run after share has set it. Failures found before
 * dispatch show a toast and, when a listener is given, report through onException.
 */
package com.alipay.android.shareassist.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.service.ShareService;
import com.alipay.mobile.share.ui.R;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDZhiFuBaoMesseage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class DingDingApi {

	/**
	 * tag
	 */
	public static final String TAG = DingDingApi.class.getSimpleName();
	/**
	 * Listener and type from the latest share call, kept so the failure branches can report
	 * against the share type the caller passed.
	 */
	private ShareService.ShareActionListener mCallback;
	private int mShareType;
	/**
	 * 分享的上下文
	 */
	Context mContext;
	/**
	 * Appid
	 */
	public static String mAppid="YOUR_DINGTALK_APP_ID";
	/**
	 * api
	 */
	private IDDShareApi iddShareApi;

	/**
	 * 分享配置
	 * 
	 * @param context
	 *            分享的上下文
	 * @param sc
	 *            分享内容
	 * @param cb
	 *            回调函数
	 * @param type
	 *            分享类型
	 */
	public void share(Context context, ShareContent sc,
			ShareService.ShareActionListener cb, int type) {
		// A null context or content is only traced: no behavior entry is written and the listener
		// is not called.
		if (context == null || sc == null) {
			LoggerFactory.getTraceLogger().debug("share","context == null || shareContent == null");
			return;
		}

		String contentType = sc.getContentType();

		Behavor behavor = new Behavor();
		behavor.setParam1("dingtalkSession");
		// A missing content type is recorded here as "text", although the dispatch below treats
		// null as a failure.
		behavor.setParam2(contentType == null ? "text" : contentType);
		behavor.setBehaviourPro(BizType.SHARE.getDesc());

		// The map is attached before it is filled, so the error entries added in the failure
		// branches end up in the same record that gets logged.
		Map<String, String> param = new HashMap<String, String>();
		behavor.setExtParam(param);

		try {
			mContext = context;
			mCallback = cb;
			mShareType = type;

			
			// A new client is built on every call and replaces the one the request builders send
			// through.
			iddShareApi  = DDShareApiFactory.createDDShareApi(context, mAppid, true);
			
			boolean isInstalled = iddShareApi.isDDAppInstalled();
			LoggerFactory.getTraceLogger().info(TAG,
					"ding ding app installed ?= " + isInstalled);

			if (!isInstalled) {
				Toast.makeText(context, R.string.dingding_not_install,
						Toast.LENGTH_SHORT).show();

				behavor.setSeedID("Share_Failure");
				// For a missing app, the listener gets code 40501 together with the
				// share_uninstall string.
				param.put("errorCode", "40501");
				param.put("errorMsg", "钉钉未安装");
				LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);

				if (mCallback != null) {
					mCallback.onException(
							mShareType,
							new ShareException(context.getResources()
									.getString(R.string.share_uninstall),
									40501));
				}
				LoggerFactory.getTraceLogger().debug("share","dingding not install");
				return;
			}

			boolean isSupported = iddShareApi.isDDSupportAPI();
			LoggerFactory.getTraceLogger().info(TAG,
					"ding ding version supported ?= " + isSupported);

			// An old DingTalk version uses the same 40501 code in the record, but the listener
			// gets a ShareException built with no message or code.
			if (!isSupported) {
				behavor.setSeedID("Share_Failure");
				param.put("errorCode", "40501");
				param.put("errorMsg", "钉钉版本过低");
				LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
				Toast.makeText(context, R.string.dingding_not_support_api,
						Toast.LENGTH_SHORT).show();
				if (mCallback != null) {
					mCallback.onException(mShareType, new ShareException());
				}
				LoggerFactory.getTraceLogger().debug("share","dingding not support");
				return;
			}

			// A null content type is recorded as failure 1003, with no toast and no listener call.
			if (contentType == null) {
				behavor.setSeedID("Share_Failure");
				param.put("errorCode", "1003");
				param.put("errorMsg", "ContentType 为空");
				LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
				return;
			}

			// Matching ignores case, so "URL" and "url" both go to doUrlRequest; a type outside
			// these six builds and sends no request.
			if (contentType.equalsIgnoreCase("text")) {
				this.doTextRequest(sc);
				LoggerFactory.getTraceLogger().info(TAG, "share text");
			} else if (contentType.equalsIgnoreCase("url")) {
				this.doUrlRequest(sc);
				LoggerFactory.getTraceLogger().info(TAG, "share url");
			} else if (contentType
					.equalsIgnoreCase("image_byte")) {
				this.doByteImageRequest(sc);
				LoggerFactory.getTraceLogger()
						.info(TAG, "share image_byte");
			} else if (contentType
					.equalsIgnoreCase("image_url")) {
				this.doOnlineImageRequest(sc);
				LoggerFactory.getTraceLogger().info(TAG, "share image_url");
			} else if (contentType
					.equalsIgnoreCase("image_local")) {
				this.doLocalImageRequest(sc);
				LoggerFactory.getTraceLogger().info(TAG,
						"share image_local");
			} else if (contentType
					.equalsIgnoreCase("contact")) {
				this.doContactRequest(sc);
				LoggerFactory.getTraceLogger().info(TAG, "share contact");
			}

			// Written once the dispatch chain returns without throwing.
			behavor.setSeedID("Share_Success");
			LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);

		} catch (Exception e) {

			// Any exception from the SDK or a builder ends here: it is recorded as failure 1003
			// and traced, but the listener is not told.
			behavor.setSeedID("Share_Failure");
			param.put("errorCode", "1003");
			param.put("errorMsg", "未知错误");
			LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);

			LoggerFactory.getTraceLogger().error(TAG,
					"share fsiled : " + e.toString());
		}
	}

	/**
	 * 发送文字消息请求
	 * 
	 * @param sc
	 */
	private void doTextRequest(ShareContent sc) {

		// Only null stops the send; an empty string is still sent as a text message.
		String text = sc.getContent();
		if (text == null) {
			LoggerFactory.getTraceLogger().debug("share","text == null");
			return;
		}

		DDTextMessage textObj = new DDTextMessage();
		textObj.mText = text;

		DDMediaMessage msg = new DDMediaMessage();
		msg.mMediaObject = textObj;

		SendMessageToDD.Req req = new SendMessageToDD.Req();
		req.mMediaMessage = msg;
		iddShareApi.sendReq(req);
	}

	/**
	 * 发送url请求
	 * 
	 * @param sc
	 */
	private void doUrlRequest(ShareContent sc) {

		String url = sc.getUrl();
		if (url == null) {
			LoggerFactory.getTraceLogger().debug("share","url == null");
			return;
		}
		DDWebpageMessage webPage = new DDWebpageMessage();
		webPage.mUrl = url;
		DDMediaMessage webMessage = new DDMediaMessage();
		webMessage.mMediaObject = webPage;
		String title = sc.getTitle();
		// Title and content default to empty strings, so the message never carries null for either
		// field.
		webMessage.mTitle = (title != null) ? title : "";
		String content = sc.getContent();
		webMessage.mContent = (content != null) ? content : "";

		// The thumbnail URL is set even when it is null or empty, and only then are the raw image
		// bytes decoded and attached as a bitmap. For example, an imgUrl of "" with JPEG bytes
		// present gives a bitmap thumbnail.
		String thumbImageLink = sc.getImgUrl();
		webMessage.mThumbUrl = thumbImageLink;
		if (TextUtils.isEmpty(thumbImageLink)) {
			byte[] thumbImg = sc.getImage();
			if (thumbImg != null) {
				// decodeByteArray returns null for bytes it cannot decode, and that null is passed
				// on to setThumbImage.
				Bitmap bmp = BitmapFactory.decodeByteArray(thumbImg, 0,
						thumbImg.length);
				webMessage.setThumbImage(bmp);
			}
		}
		SendMessageToDD.Req webReq = new SendMessageToDD.Req();
		webReq.mMediaMessage = webMessage;
		iddShareApi.sendReq(webReq);
	}

	/**
	 * 分享字节图片
	 * 
	 * @param sc
	 */
	private void doByteImageRequest(ShareContent sc) {

		byte[] img = sc.getImage();
		if (img == null) {
			LoggerFactory.getTraceLogger().debug("share","img == null");
			return;
		}

		// Bytes that cannot be decoded give a null bitmap, which is still passed to the
		// DDImageMessage constructor; the recycle below is then skipped.
		Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
		DDImageMessage image = new DDImageMessage(bitmap);
		if (bitmap != null) {
			bitmap.recycle();
		}
		DDMediaMessage msg = new DDMediaMessage();
		msg.mMediaObject = image;

		SendMessageToDD.Req req = new SendMessageToDD.Req();
		req.mMediaMessage = msg;
		iddShareApi.sendReq(req);
	}

	/**
	 * 网络图片
	 * 
	 * @param sc
	 */
	private void doOnlineImageRequest(ShareContent sc) {
		// The URL is passed on unchanged; only null is rejected, so an empty string still produces
		// a request.
		String path = sc.getImgUrl();
		if (path == null) {
			LoggerFactory.getTraceLogger().debug("share","imgUrl == null");
			return;
		}

		DDImageMessage image = new DDImageMessage();
		image.mImageUrl = path;
		DDMediaMessage msg = new DDMediaMessage();
		msg.mMediaObject = image;

		SendMessageToDD.Req req = new SendMessageToDD.Req();
		req.mMediaMessage = msg;
		iddShareApi.sendReq(req);
	}

	/**
	 * 本地图片
	 * 
	 * @param sc
	 */
	private void doLocalImageRequest(ShareContent sc) {
		String path = sc.getLocalImageUrl();
		if (path == null) {
			LoggerFactory.getTraceLogger().debug("share","path == null");
			return;
		}

		// The file's existence is checked before sending. A missing file shows a long toast with
		// its path, using the context stored by share.
		File file = new File(path);
		if (!file.exists()) {
			String tip = "no pic";
			Toast.makeText(mContext, tip + " path = " + path, Toast.LENGTH_LONG)
					.show();
			LoggerFactory.getTraceLogger().debug("share",tip + " path = " + path);
			return;
		}

		DDImageMessage localImage = new DDImageMessage();
		localImage.mImagePath = path;
		DDMediaMessage msg = new DDMediaMessage();
		msg.mMediaObject = localImage;

		SendMessageToDD.Req req = new SendMessageToDD.Req();
		req.mMediaMessage = msg;
		iddShareApi.sendReq(req);
	}

	/**
	 * 分享联系人卡片
	 * 
	 * @param sc
	 */
	private void doContactRequest(ShareContent sc) {
		// Unlike the other builders, this one has no null check on the URL. Title and content
		// default as in doUrlRequest, and the thumbnail comes only from the image bytes, never
		// from imgUrl.
		String url = sc.getUrl();

		DDZhiFuBaoMesseage zfb = new DDZhiFuBaoMesseage();
		zfb.mUrl = url;

		DDMediaMessage zfbMessage = new DDMediaMessage();
		zfbMessage.mMediaObject = zfb;

		String title = sc.getTitle();
		zfbMessage.mTitle = (title != null) ? title : "";
		String content = sc.getContent();
		zfbMessage.mContent = (content != null) ? content : "";

		byte[] thumbImg = sc.getImage();
		if (thumbImg != null) {
			Bitmap bmp = BitmapFactory.decodeByteArray(thumbImg, 0,
					thumbImg.length);
			zfbMessage.setThumbImage(bmp);
		}

		SendMessageToDD.Req zfbReq = new SendMessageToDD.Req();
		zfbReq.mMediaMessage = zfbMessage;
		iddShareApi.sendReq(zfbReq);
	}

}
