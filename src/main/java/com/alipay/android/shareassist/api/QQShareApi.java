/*
 * Shares a web link or an in-memory image to the QQ app through the Tencent SDK, and reports the
 * outcome through CallBackUtils under code 512. share checks its input and that QQ is installed,
 * builds a new Tencent instance and QQShare on each call, and fills a Bundle according to the
 * content type. doShareToQQ then finds an Activity, starts the SDK share and logs a behaviour
 * record. The listener callbacks report the result and release mQQShare, so mContext and mQQShare
 * are per-object state that a second share on the same object would overwrite. For an image share,
 * saveLocalImagePath first writes the bytes to a cache file and keeps only the newest such file.
 */
package com.alipay.android.shareassist.api;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.alipay.android.shareassist.utils.CallBackUtils;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.service.impl.ShareConstant;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class QQShareApi {
	/**
	 * Public and static, so changing it affects every later share from any instance of this class.
	 */
	public static String mAppid = "YOUR_QQ_APP_ID";
	/**
	 * Static and replaced on every share call, so all instances see whichever Tencent instance was
	 * created last.
	 */
	public static Tencent mTencent;
	private QQShare mQQShare;
	private Context mContext;
	private final int shareType = 1;
	private final int shareType_Image = 5;
	private final int mExtraFlag = 0x00;

	public void share(Context context, ShareContent shareContent) {
        // Returns before any callback, so the caller gets no result for null input.
        if ((context == null) || (null == shareContent)) {
            LoggerFactory.getTraceLogger().debug("share", "context == null || shareContent == null");
			return;
        }
		// Reports exception 512/40501 and stops before any SDK object is created.
		if (!isQQInstalled(context)) {
            CallBackUtils.onException(512, 40501);
			return;
		}
		try {
            String authority = shareContent.getFileProviderAuthority();
			mContext = context;
			// The FileProvider authority comes from the content and is handed to the SDK, which
			// presumably needs it to expose the local image file.
			mTencent = Tencent.createInstance(mAppid, context, authority);
			mQQShare = new QQShare(mContext, mTencent.getQQToken());
			Bundle params = new Bundle();
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, ShareConstant.APP_NAME);
			// A null content type returns here after the SDK objects exist, with no callback.
			if (shareContent.getContentType() == null) {
                LoggerFactory.getTraceLogger().debug("share", "ContentType == null");
				return;
			}
			if (shareContent.getContentType().equals("url")) {
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
						QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, shareContent.getTitle());
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContent.getContent());
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareContent.getUrl());
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareContent.getImgUrl());
                LoggerFactory.getTraceLogger().debug("share", "share url");
			} else if (shareContent.getContentType().equals("image")) {
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
						QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                // This is null when the bytes are empty or the write fails, and a null path is
                // still put into the bundle.
                String path = saveLocalImagePath(context, shareContent.getImage());
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
                LoggerFactory.getTraceLogger().debug("share", "share image");
			}
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtraFlag);
            doShareToQQ(params, shareContent.getContentType());
		} catch (Throwable e) {
            LoggerFactory.getTraceLogger().debug("share", e.toString());
		}

	}

	/**
	 * Clearing the field after releasing means a second release call does nothing.
	 */
	private void release() {
		if (mQQShare != null) {
			mQQShare.releaseResource();
			mQQShare = null;
		}
	}

	private void doShareToQQ(final Bundle params, final String contentType) {

        // The passed context is used first if it wraps an Activity; otherwise the framework's
        // current top activity is used.
        Activity topActivity = null;//如果上下文包装的是Activity，则为对应的activity，否则为null
        if (mContext != null && mContext instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) mContext).getBaseContext();
            if (baseContext instanceof Activity) {
                topActivity = (Activity) baseContext;
            }
        }
        if (topActivity == null) {
            // The top activity is read through get(), which may give null, so the next check
            // guards it.
            topActivity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        }
        if (topActivity == null){
            LoggerFactory.getTraceLogger().debug("share", "topContent == null");
            return;
        }
        // The listener closes over these final locals and fills the seed ID and error fields just
        // before each log call.
        final Behavor behavor = new Behavor();
        behavor.setParam1("qq");
        behavor.setParam2(contentType);
        behavor.setBehaviourPro(BizType.SHARE.getDesc());
        final Map<String, String> extraParams = new HashMap<String, String>();
        behavor.setExtParam(extraParams);
        try {
            // Each callback logs one behaviour record, reports through CallBackUtils with code
            // 512, then releases mQQShare.
            mQQShare.shareToQQ(topActivity, params, new IUiListener() {
                @Override
                public void onCancel() {
                    behavor.setSeedID("Share_Failure");
                    extraParams.put("errorCode", "1001");
                    extraParams.put("errorMsg","用户取消分享");
                    LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
                    // A cancel is reported with 1001, the same code that is logged as errorCode.
                    CallBackUtils.onException(512, 1001);
                    release();
                }

                @Override
                public void onError(UiError error) {
                    behavor.setSeedID("Share_Failure");
                    extraParams.put("errorCode", "1003");
                    extraParams.put("errorMsg","未知错误");
                    LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
                    CallBackUtils.onException(512, 1003);//未知异常
                    release();
                }

                @Override
                public void onComplete(Object response) {
                    behavor.setSeedID("Share_Success");
                    LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
                    CallBackUtils.onSuccess(512);
                    release();
                }
            });
        } catch (Throwable e) {
            // A throw from shareToQQ is logged with the same 1003 fields as onError, plus a trace
            // line.
            behavor.setSeedID("Share_Failure");
            extraParams.put("errorCode", "1003");
            extraParams.put("errorMsg","未知错误");
            LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
            LoggerFactory.getTraceLogger().debug("share", e.toString());
        }
    }

	/**
	 * Writes the image bytes to a new cache file and returns its absolute path, or null for null
	 * or empty bytes or for any exception.
	 */
	private String saveLocalImagePath(Context context, byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
            LoggerFactory.getTraceLogger().debug("share", "bytes == null || bytes.length == 0");
			return null;
		}

		OutputStream out = null;
		try {
			File imagePathDir;
			// Uses the external cache when external storage is mounted; below FROYO that directory
			// is built by hand from the package name. Otherwise the internal cache is used.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					imagePathDir = context.getExternalCacheDir();
				} else {
					imagePathDir = new File(
							Environment.getExternalStorageDirectory(), "/Android/data/"
									+ context.getApplicationInfo().packageName
									+ "/cache/");
				}
			} else {
				imagePathDir = context.getCacheDir();
			}
			// The result of mkdirs is not checked; if it fails, createNewFile or the stream throws
			// and the catch returns null.
			if (!imagePathDir.exists())
				imagePathDir.mkdirs();

			// The name is the current time in milliseconds, so a time of 1000 gives 1000.jpg. Two
			// calls in the same millisecond get the same name and the second write replaces the
			// first.
			File imagePath = new File(imagePathDir, System.currentTimeMillis()
					+ ".jpg");
			imagePath.createNewFile();
			out = new FileOutputStream(imagePath);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			String path = imagePath.getAbsolutePath();
			// The new path is recorded only after the write succeeds, so a failed write leaves the
			// previous temp file tracked.
			markAndClearTempFile(context, path);
			return path;
		} catch (Exception e) {
            LoggerFactory.getTraceLogger().debug("share", e.toString());
			return null;
		}
	}

	/**
	 * Keeps at most one tracked temp file: deletes the file stored under key "path" in the
	 * "share_temp_file" preferences, then stores the new path. The new image therefore stays until
	 * the next image share.
	 */
	private void markAndClearTempFile(Context context, String path) {
		SharedPreferences prefs = context.getSharedPreferences(
				"share_temp_file", Context.MODE_PRIVATE);

		String lastTempFilePath = prefs.getString("path", null);
		if (lastTempFilePath != null) {
			File file = new File(lastTempFilePath);
			if (file.exists()) {
				file.delete();
			}
		}
		// commit writes synchronously, so the stored path is current before the share starts.
		prefs.edit().putString("path", path).commit();
	}

	/**
	 * Does a linear scan of the installed packages, looking for an exact match on the QQ package
	 * name. A null list counts as not installed.
	 */
	public boolean isQQInstalled(Context context) {
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				if (packages.get(i).packageName.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;

	}
}
