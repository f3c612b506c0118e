/*
 * Shares one ShareContent to the Laiwang client, either to its timeline or to friends. share
 * builds the SDK client from the application context and checks that the client is installed. It
 * then normalises the URL prefix, writes any image bytes to a cache file, and passes everything to
 * shareComponent, which builds the component message and hands it over with transactData. Temp
 * image files are tracked in SharedPreferences, so each newly written file deletes the one written
 * by the previous share.
 */
package com.alipay.android.shareassist.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.android.shareassist.utils.ShareIsNeedToast;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.service.ShareService;
import com.alipay.mobile.framework.service.impl.ShareConstant;
import com.alipay.mobile.share.ui.R;
import com.laiwang.sdk.message.IILWMessage;
import com.laiwang.sdk.openapi.ILWAPI;
import com.laiwang.sdk.openapi.LWAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 来往分享接口
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class LaiwangApi {

	/**
	 * ALIPAY_TOKEN
	 */
	public static String ALIPAY_TOKEN = "YOUR_LAIWANG_APP_TOKEN";
	/**
	 * ALIPAY_SERCETID
	 */
	public static String ALIPAY_SERCETID = "YOUR_LAIWANG_SECRET_ID";

	/**
	 * share replaces this with "支付宝" when ShareConstant.APP_NAME is empty, and getSourceName reads
	 * it to build the source label.
	 */
	private String appName = ShareConstant.APP_NAME;

	/**
	 * 分享信息
	 * 
	 * @param context
	 *            分享上下文
	 * @param shareParams
	 *            分享内容
	 * @param isTimeline
	 *            是否分享到动态
	 * @param cb
	 *            回调函数
	 * @param shareType
	 *            分享类型
	 */
	public void share(Context context, ShareContent shareParams,
			boolean isTimeline, final ShareService.ShareActionListener cb,
			int shareType) {
		// Once replaced, appName keeps the fallback value for later calls on the same instance.
		if (TextUtils.isEmpty(ShareConstant.APP_NAME))// 如果没有APP_NAME
			appName = "支付宝";
		Log.w("LaiwangApi", "appName = " + appName);
		Log.w("LaiwangApi", "ShareConstant.APP_NAME = "
				+ ShareConstant.APP_NAME);
		// The application context is used so the client does not depend on the passed-in context.
		final ILWAPI api = LWAPIFactory.createLWAPI(
				context.getApplicationContext(), //
				ALIPAY_TOKEN,//
				ALIPAY_SERCETID,//
				538181889,//
				null, appName);
		api.registCallback(new ILWAPI.IILaiwangApiCallback() {
			@Override
			public int onDisplay(String token) {
				return 0;
			}
		});

		// When the client is not installed, the toast is shown only if ShareIsNeedToast allows it;
		// the listener gets code 40501 and nothing is sent.
		if (!api.isLWAppInstalled()) {
			if (ShareIsNeedToast.isNeedToast(shareParams)) {
				android.widget.Toast.makeText(context, R.string.laiwang_not_install, android.widget.Toast.LENGTH_SHORT)
						.show();
			}
			if (cb != null) {
				cb.onException(shareType, new ShareException("客户端未安装",
						40501));
			}
			return;
		}

		if (!TextUtils.isEmpty(shareParams.getUrl())
				&& shareParams.getUrl().toLowerCase().startsWith("http")) {
			shareParams.setUrl("http" + shareParams.getUrl().substring(4));
		}

		// The two branches differ only in source type: "DYNAMIC2" for the timeline and "SMS" for
		// friends, which also selects the source name.
		if (isTimeline) {
			// 分享到动态
			shareComponent(api, context, "LaiwangShareActivity",
					shareParams.getTitle(), shareParams.getContent(),
					saveLocalImagePath(context, shareParams.getImage()),
					shareParams.getImgUrl(), shareParams.getUrl(), "DYNAMIC2");
		} else {
			// 分享到好友
			shareComponent(api, context, "LaiwangShareActivity",
					shareParams.getTitle(), shareParams.getContent(),
					saveLocalImagePath(context, shareParams.getImage()),
					shareParams.getImgUrl(), shareParams.getUrl(), "SMS");
		}

		// onComplete fires as soon as the message has been handed over; no result from the Laiwang
		// client is awaited.
		if (cb != null) {
			cb.onComplete(shareType);
		}
	}

	/**
	 * share a component of laiwang
	 */
	public void shareComponent(ILWAPI api, Context targetActivity,
			String targetActivityName, String title, String text,
			String thumbPicLocalPath, String thumbPicUrl, String url,
			String sourceType) {
		Log.w("LaiwangApi", "SourceName = " + getSourceName(sourceType));
		IILWMessage mes = LWAPIFactory.createComMessage(title,
				text, url,//
				thumbPicLocalPath, thumbPicUrl,//
				getSourceName(sourceType),//
				sourceType);
		mes.setAppkey(ALIPAY_TOKEN);
		mes.setMessageActiviy("laiwang.share.sdk.1111");
		api.transactData(targetActivity, mes, 538120227);
	}

	private String getSourceName(String sourceType) {
		// With appName "支付宝", this gives "支付宝" for DYNAMIC2 and "来自支付宝" for any other type.
		if (sourceType.equals("DYNAMIC2")) {// 分享到动态
			return appName;
		} else {// 其他SMS
			return "来自" + appName;
		}
	}

	// 将图片字节保存到缓存目录
	private String saveLocalImagePath(Context context, byte[] imageBytes) {
		String localImagePath = null;
		// Null or empty bytes return null without touching storage.
		if (imageBytes != null && imageBytes.length != 0) {
			// if input is byte[]
			File cacheDir;
			try {
				// Uses external cache when storage is mounted: getExternalCacheDir from API 8,
				// otherwise a hand-built path of the same shape. Internal cache is used when
				// storage is not mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)// android2.2 API == 8
						cacheDir = context.getExternalCacheDir();
					else
						cacheDir = new File(
								Environment.getExternalStorageDirectory(),
								"/Android/data/"
										+ context.getApplicationInfo().packageName
										+ "/cache/");
				else
					cacheDir = context.getCacheDir();
				if (!cacheDir.exists())
					cacheDir.mkdirs();
				// The name is the current time in milliseconds with a .jpg suffix, whatever format
				// the bytes are in.
				File f = new File(cacheDir, System.currentTimeMillis() + ".jpg");
				f.createNewFile();
				OutputStream outStream = new FileOutputStream(f);
				try {
					outStream.write(imageBytes);
				} finally {
					// The stream is closed even when the write throws, and that exception then
					// reaches the catch below.
					outStream.close();
				}
				localImagePath = f.getAbsolutePath();
				markAndClearTempFile(context, localImagePath);
			} catch (Exception e) {
				// Any failure yields null, so the share goes ahead with no local thumbnail path.
				return null;
			}
		}
		return localImagePath;
	}

	/**
	 * 检测并删除上次分享的临时图片
	 */
	private void markAndClearTempFile(Context context, String localImagePath) {
		// Only the latest path is kept under "path": the file recorded by the previous call is
		// deleted before the entry is overwritten.
		SharedPreferences sp = context.getSharedPreferences("share_temp_file",
				Context.MODE_PRIVATE);
		String picPath = sp.getString("path", null);
		if (null != picPath) {
			File oldPic = new File(picPath);
			if (oldPic.exists()) {
				oldPic.delete();
			}
		}
		// commit writes synchronously, so the new path is stored before this method returns.
		sp.edit().putString("path", localImagePath).commit();
	}

}
