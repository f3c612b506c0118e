/*
 * Runs as a micro application that carries out one share request each time it starts. onStart
 * reads a share type, a biz tag and a ShareContent from the bundle stored by onCreate, onRestart
 * or onDestroy. share switches on the type. Some channels go to an api class along with the
 * ShareActionListener fetched from ShareService. Others start a callback activity from the top
 * activity. Link copy and open-url are handled inline, and contact or group types prefer listeners
 * that ShareService supplies. When the Weibo client is missing, image bytes are written to a cache
 * file whose path replaces them, and the app destroys itself after sharing if it has no top
 * activity.
 */
package com.alipay.android.shareassist;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.alipay.android.shareassist.api.ContactApi;
import com.alipay.android.shareassist.api.DingDingApi;
import com.alipay.android.shareassist.api.LaiwangApi;
import com.alipay.android.shareassist.api.SmsApi;
import com.alipay.android.shareassist.api.WeixinApi;
import com.alipay.android.shareassist.ui.QQCallbackActivity;
import com.alipay.android.shareassist.ui.WeiboCallbackActivity;
import com.alipay.android.shareassist.ui.WeiboEditActivity;
import com.alipay.android.shareassist.utils.LoggerUtils;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.share.ContactShareListener;
import com.alipay.mobile.common.share.GroupShareListener;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.BundleContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.framework.service.ShareService;
import com.alipay.mobile.share.ui.R;
import com.sina.weibo.sdk.WbSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

@MpaasClassInfo(
  ExportJarName = "unknown",
  Level = "product",
  Product = ":android-phone-mobilecommon-share")
public class ShareAssistApp extends ActivityApplication {
	private static final String TAG = "ShareAssistApp";
    /**
     * Refreshed from ShareService on each onStart; if the service is missing it keeps its previous
     * value, which may be null, and the inline cases then skip reporting.
     */
    private ShareService.ShareActionListener mShareActionListener;
    /**
     * The last bundle given to onCreate, onRestart or onDestroy. onStart reads the share request
     * from it, so onRestart replaces it before running onStart again.
     */
    private Bundle param;
    private static final String SHARE_SCENE = "ShareScene";
	@Override
	public String getEntryClassName() {
		return null;
	}
	

	@Override
	protected void onCreate(Bundle params) {
		this.param = params;
	}


	@Override
	protected void onDestroy(Bundle params) {
		this.param = params;
	}

	@Override
	protected void onRestart(Bundle params) {
		this.param = params;
		// Runs the whole share flow again with the new bundle.
		onStart();
	}

	@Override
	protected void onStart() {
		// Runs first, so the listener handed to each channel below is current.
		initShareService();
		Bundle params = this.param;
		if (params != null) {
			// getInt yields 0 when the key is absent. No case matches 0, so that bundle reaches
			// the default branch and nothing is shared.
			int shareType = params.getInt("share_type");
			String biz = params.getString("biz");
			ShareContent shareContent = (ShareContent) params.getSerializable("share_content");
			
			// Sharing happens only while a top activity exists. The wrapper keeps that activity as
			// its base but answers resource lookups from the share bundle.
			Activity activity = this.getMicroApplicationContext().getTopActivity().get();
			if (activity != null) {
				Context context = new ShareContextWrapper(activity);
				share(context, shareType, shareContent, biz);
				Log.w("ShareAssistApp", "ShareContextWrapper");
			}
		}
	}


	@MpaasClassInfo(
	  ExportJarName = "unknown",
	  Level = "product",
	  Product = ":android-phone-mobilecommon-share")
	public static class ShareContextWrapper extends ContextThemeWrapper {

		/**
		 * Resources of the share bundle, looked up once in the constructor; getResources returns
		 * these instead of the base context's.
		 */
		Resources res = null;
		
		public ShareContextWrapper(Context base) {
			// The no-argument super leaves no base, so attachBaseContext installs the activity as
			// base, while the overridden getResources still answers from res.
			super();
			attachBaseContext(base);
			
			BundleContext bundleContext = LauncherApplicationAgent.getInstance().getBundleContext();
			res = bundleContext.getResourcesByBundle("android-phone-mobilecommon-share");
			
		}
		
		@Override
		public Resources getResources() {
			return res;
		}

	}


	/**
	 * 分享实现
	 * @param context
	 * @param shareType
	 * @param shareContent
	 */
	
	public void share(Context context, int shareType, ShareContent shareContent, String biz) {
		// Read once up front. Cases 4 (client installed), 256 and 512 start their activity only
		// when this is non-null, and otherwise do nothing visible.
		Activity topActivity = getMicroApplicationContext().getTopActivity().get();
		if (shareContent != null) {
			Log.i("share", shareContent.toString());
			LoggerFactory.getTraceLogger().debug("share", shareContent.toString());
		}
		if (shareContent == null) {
			return;
		}

		switch (shareType) {

			case 64 :
				LoggerUtils.shareLog(64, biz);
				// makeContentCompatible fills defaults into the content in place. Cases 32,
				// 65535, 2, 8192 and the contact cases skip it, so their url or title may still be
				// empty.
				makeContentCompatible(shareContent);
				new LaiwangApi().share(context, shareContent, false, this.mShareActionListener, shareType);
				break;
			case 128 :
				LoggerUtils.shareLog(128, biz);
				makeContentCompatible(shareContent);
				new LaiwangApi().share(context, shareContent, true, this.mShareActionListener, shareType);
				
				break;
			case 4 :// 新浪微博
				LoggerUtils.shareLog(4, biz);
				
				// With the client installed, WeiboCallbackActivity receives the content; without
				// it, the built-in edit page opens instead.
				boolean weiboInstalled = WbSdk.isWbInstall(getMicroApplicationContext().getApplicationContext());
				if (weiboInstalled) {
					makeContentCompatible(shareContent);
					if (topActivity != null) {
						Intent intent = new Intent(topActivity, WeiboCallbackActivity.class);
						intent.putExtra("shareType", shareType);
						intent.putExtra("biz", biz);
						intent.putExtra("ShareContent", shareContent);
						topActivity.startActivity(intent); 
					}
				
                } else {
                    // Image bytes are moved to a cache file. An existing local path is kept;
                    // otherwise saveLocalImagePath writes one and may return null. The bytes are
                    // then cleared, so only the path travels in the intent.
                    byte[] bytes = shareContent.getImage();
                    if (bytes != null) {
                        if (TextUtils.isEmpty(shareContent.getLocalImageUrl())) {
                            shareContent.setLocalImageUrl(saveLocalImagePath(LauncherApplicationAgent.getInstance().getApplicationContext(), bytes));
                        }
                        
                        shareContent.setImage(null);
                    }
                    

                    // 未安装新浪微博客户端时打开内置编辑页
                    Intent intent = new Intent(getMicroApplicationContext().getApplicationContext(), WeiboEditActivity.class);
                    intent.putExtra("share_content", shareContent);
                    getMicroApplicationContext().startActivity(this, intent);
				}
				break;
			case 8 :
				LoggerUtils.shareLog(8, biz);
				
				makeContentCompatible(shareContent);
				new WeixinApi().share(context, shareContent, false, this.mShareActionListener, shareType);
				break;
			case 16 :
				LoggerUtils.shareLog(16, biz);
				makeContentCompatible(shareContent);
				new WeixinApi().share(context, shareContent, true, this.mShareActionListener, shareType);
				
				break;
			case 256 :
				LoggerUtils.shareLog(256, biz);
				
				makeContentCompatible(shareContent);
				if (topActivity != null) {
					// Cases 256 and 512 start the same activity with the same extras; only the
					// shareType value differs.
					Intent intent = new Intent(topActivity, QQCallbackActivity.class);
					intent.putExtra("shareType", shareType);
					intent.putExtra("biz", biz);
					intent.putExtra("ShareContent", shareContent);
					topActivity.startActivity(intent); 
				}
				
				break;
			case 512 :
				LoggerUtils.shareLog(512, biz);
				makeContentCompatible(shareContent);
				if (topActivity != null) {
					Intent intent = new Intent(topActivity, QQCallbackActivity.class);
					intent.putExtra("shareType", shareType);
					intent.putExtra("biz", biz);
					intent.putExtra("ShareContent", shareContent);
					topActivity.startActivity(intent); 
				}
				
				break;
			case 4096:
				LoggerUtils.shareLog(4096, biz);
				makeContentCompatible(shareContent);
				new DingDingApi().share(context, shareContent, this.mShareActionListener, shareType);
				
				break;
			case 32 :// 复制链接
				String url = shareContent.getUrl();
				LoggerUtils.shareLog(32, biz);
				// Below HONEYCOMB only the older text clipboard exists, while newer systems get a
				// plain-text ClipData. Either way the listener is then told of success and a toast
				// confirms the copy.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {// 旧版系统
					ClipboardManager clipboard =
					        (ClipboardManager) getMicroApplicationContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
					    clipboard.setText(url);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
							getMicroApplicationContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE); 
					android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", url); 
					clipboard.setPrimaryClip(clip); 
				}
				if(mShareActionListener != null){
					mShareActionListener.onComplete(shareType);
				}
				Toast.makeText(getMicroApplicationContext().getApplicationContext(), R.string.link_copy_success, Toast.LENGTH_SHORT).show();
				
				break;
			// Opens the url with ACTION_VIEW. Success reports type 0 to the listener; any
			// exception is logged and reported as type -1 with the exception wrapped.
			case 65535 :// 直接打开其他应用
				try {
					String targetUrl = shareContent.getUrl();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(targetUrl));
					getMicroApplicationContext().startActivity(this, intent);
					
					if (this.mShareActionListener != null) {
						mShareActionListener.onComplete(0);
					}
				} catch (Exception e) {
					LoggerFactory.getTraceLogger().error("ShareAssistApp", e);
					if (this.mShareActionListener != null) {
						this.mShareActionListener.onException(-1, new ShareException(e));
					}
				}
				break;
			case 2: // 短信
				// Unlike the other cases, no shareLog is written here; SmsApi receives the app
				// itself, the listener, biz and true.
				SmsApi.getInstance().share(context, ShareAssistApp.this, shareContent, mShareActionListener, biz, true);
				break;
			
			
			case 16384:// 支付宝联系人
				// no break;
			case 2048://支付宝单聊
				// no break;
			case 1024://支付宝多聊
			{
				LoggerUtils.shareLog(shareType, biz);
				ShareService shareService =  LauncherApplicationAgent.getInstance().getMicroApplicationContext()
						.getExtServiceByInterface(ShareService.class.getName());
				if (shareService != null) {
					// A ContactShareListener takes over entirely. The content's extra info,
					// created if null, is tagged under ShareScene with the type (for example
					// 2048), and the break leaves the switch without using ContactApi.
					ContactShareListener contactShareListener = shareService.getContactShareListener();
					if (contactShareListener != null) {
						HashMap<String, Object> extraInfo = shareContent.getExtraInfo();
						HashMap<String, Object> extraInfoResultEnd = (extraInfo == null) ? new HashMap<String, Object>() : extraInfo;
						extraInfoResultEnd.put(SHARE_SCENE, shareType);
						shareContent.setExtraInfo(extraInfoResultEnd);
						contactShareListener.shareMessage(shareContent);
						break;
					}
					// Without that listener, 1024 and 16384 call ContactApi with 0 and 2048 calls
					// it with 1. If ShareService itself is missing, none of these types shares
					// anything.
					if (shareType == 1024
						|| shareType == 16384) {
						new ContactApi().share(context, shareContent, this.mShareActionListener, shareType, 0);
					} else if (shareType == 2048
						|| shareType == 16384) {
						new ContactApi().share(context, shareContent, this.mShareActionListener, shareType, 1);
					}
				}
				break;
			}
			case 8192://支付宝群聊
			{
				// Only a GroupShareListener can carry out a group share; without one nothing
				// happens, and any exception is logged rather than thrown.
				try {
					LoggerUtils.shareLog(8192, biz);
					
					ShareService shareService =  LauncherApplicationAgent.getInstance().getMicroApplicationContext()
							.getExtServiceByInterface(ShareService.class.getName());
					if (shareService != null) {
						GroupShareListener groupShareListener = shareService.getGroupShareListener();
						if (groupShareListener != null) {
							groupShareListener.shareMessage(shareContent);
						}
					}
				} catch (Exception e) {
					LoggerFactory.getTraceLogger().error("share", e);
				}
				
				break;
			}
			default :
				break;
		}
		
		// Reached after every type, including the default branch, but not after the early return
		// for null content.
		if (this.getTopActivity() == null) {
			this.destroy(null);
		}
	}

	
	private static void  makeContentCompatible(ShareContent shareContent) {
		// Null and empty values are treated alike and replaced with a fixed default url or title;
		// non-empty values are left untouched.
		if (shareContent.getUrl() == null || shareContent.getUrl().length() <= 0) {
			shareContent.setUrl("https://d.alipay.com/share/index.htm");
		}
		if (shareContent.getTitle() == null || shareContent.getTitle().length() <= 0) {
			shareContent.setTitle("分享一下");
		}
	}
	private void initShareService() {
		ShareService shareService =  LauncherApplicationAgent.getInstance().getMicroApplicationContext()
				.getExtServiceByInterface(ShareService.class.getName());
		if (shareService != null) {
			this.mShareActionListener = shareService.getShareActionListener();
		}
		
	}
	
	
	private String saveLocalImagePath(Context context, byte[] bytes) {
        // Returns null for null or empty bytes and for any failure while writing, so callers get
        // either an absolute path or null.
        if (null == bytes || bytes.length == 0) {
        	LoggerFactory.getTraceLogger().debug("share", "bytes == null || bytes.length == 0");
            return null;
        }
        String imageUrl = null;
        try {
            File file = null;
            // SD 卡是否存在
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    file = context.getExternalCacheDir();// /Android/data/<application package>/cache
                } else {
                    file = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getApplicationInfo().packageName + "/cache/");
                }
            } else {
                file = context.getCacheDir(); // 应用内部缓存目录
            }

            if (!file.exists()) {
                // 创建文件夹
                file.mkdirs();
            }
            // 保存图片
            File cacheImage = new File(file, System.currentTimeMillis() + ".jpg");
            cacheImage.createNewFile();
            OutputStream outputStream = new FileOutputStream(cacheImage);
            // The finally block closes the stream even if write fails; that exception then reaches
            // the outer catch, which returns null.
            try {
                outputStream.write(bytes);
            } finally {
                outputStream.close();
            }
            imageUrl = cacheImage.getAbsolutePath();
            // Records this file as the current temp image and deletes the one recorded before it,
            // so only the newest such file is tracked.
            markAndClearTempFile(context, imageUrl);
        } catch (Exception e) {
        	LoggerFactory.getTraceLogger().debug("share", e.toString());
        	return null;
        }
        return imageUrl;
    }
	
	private void markAndClearTempFile(Context context, String path) {
        // commit() writes synchronously, so the path is persisted before
        // returning.
        SharedPreferences sharedPrefs = context.getSharedPreferences("share_temp_file", Context.MODE_PRIVATE);
        // Any previously stored path is deleted from disk before the preference is overwritten, so
        // each new image replaces the last one.
        String prePath = sharedPrefs.getString("path", null);
        if (prePath != null) {
            File preFile = new File(prePath);
            if (preFile.exists()) {
                preFile.delete();
            }
        }
        sharedPrefs.edit().putString("path", path).commit();
    }
}
