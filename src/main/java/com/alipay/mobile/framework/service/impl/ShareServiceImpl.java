/*
 * Implements the share service: silentShare logs a start event, applies the optional token and
 * Tencent filters, and opens the share-selection app with the content in a Bundle. In a lite
 * process, silentShare sends the request over IPC to the main process instead. There, ReqHandler
 * replays it with a listener that sends results back, and RspHandler in the lite process passes
 * them to the local listener. onCreate must register those handlers before any IPC traffic. The
 * init methods write app IDs and secrets into static fields of the channel API classes, which the
 * Weixin, Weibo and DingDing calls here read.
 */
package com.alipay.mobile.framework.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.android.shareassist.DefaultAlipayCallbackActivity;
import com.alipay.android.shareassist.WeixinResponseHelper;
import com.alipay.android.shareassist.api.ContactApi;
import com.alipay.android.shareassist.api.DingDingApi;
import com.alipay.android.shareassist.api.LaiwangApi;
import com.alipay.android.shareassist.api.QQShareApi;
import com.alipay.android.shareassist.api.QZoneShare;
import com.alipay.android.shareassist.api.WeiboApi;
import com.alipay.android.shareassist.api.WeiboNativeApi;
import com.alipay.android.shareassist.api.WeixinApi;
import com.alipay.android.shareassist.misc.AsyncWeiboRunner;
import com.alipay.android.shareassist.misc.Oauth2AccessToken;
import com.alipay.android.shareassist.misc.WeiboParameters;
import com.alipay.android.shareassist.misc.WeixinApiRequest;
import com.alipay.android.shareassist.ui.WeiboAuthActivity;
import com.alipay.android.shareassist.utils.WeixinHelper;
import com.alipay.auth.AuthWeiboActivity;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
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
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.app.AppLoadException;
import com.alipay.mobile.framework.service.ShareService;
import com.alipay.mobile.liteprocess.LiteProcessApi;
import com.alipay.mobile.liteprocess.ipc.IpcMsgClient;
import com.alipay.mobile.liteprocess.ipc.IpcMsgServer;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

@MpaasClassInfo(ExportJarName = "unknown",Level = "product",Product = ":android-phone-mobilecommon-share")
public class ShareServiceImpl extends ShareService{
    private final String Tag = "ShareServiceImpl";


    /**
     * Name of the SharedPreferences file that AuthWeibo reads the stored Weibo token, expiry,
     * refresh token and uid from.
     */
    private static final String WEIBO_AUTH_SETTING = "weibo_auth_setting";

    /**
     * Replaced on every isDingDingInstalled or isDingDingSupported call, so it only holds the API
     * built for the most recent context.
     */
    private IDDShareApi iddShareApi;

    /**
     * Each listener field holds a single registration; a later setter call replaces the earlier
     * listener.
     */
    private ShareActionListener mShareActionListener = null;
    private AuthWeiboListener mAuthWeiboListener = null;
    private GetWeixinUserPicListener mGetWeixinUserPicListener = null;
    private ContactShareListener mContactShareListener = null;
    private TencentFilterListener mTencentFilterListener = null;
    private ShareTokenListener mShareTokenListener = null;
    private GroupShareListener mGroupShareListener = null;
    
    /**
     * IPC business key used by both the client and the server side, and the name of the handler
     * thread. Both processes must use the same value or requests and replies are not routed.
     */
    private String BIZ = "share";
    /**
     * Message codes shared by ReqHandler and RspHandler: one request code and two reply codes
     * carried in Message.what.
     */
    private static final int WHAT_SILENTSHARE = 1;
    private static final int WHAT_ONCOMPLETE = 2;
    private static final int WHAT_ONEXCEPTION = 3;
    
    // 主进程：处理子进程转发过来的分享请求，并把结果回传
    @MpaasClassInfo(ExportJarName = "unknown",Level = "product",Product = ":android-phone-mobilecommon-share")
    class ReqHandler extends Handler {
    	/**
    	 * Runs on the share HandlerThread looper created in onCreate, not on the UI thread.
    	 */
    	public ReqHandler(Looper looper) {
			super(looper);
		}

		/**
		 * For a forwarded share, rebuilds the arguments from the Bundle keys written by
		 * silentShare. It then installs a listener that replies to the sender's Messenger,
		 * replacing any listener already set in this process, and runs the share locally.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SILENTSHARE:{
				Bundle data = msg.getData();
				final ShareContent shareContent = (ShareContent) data.getSerializable("ShareContent");
				final int shareType = data.getInt("shareType");
				final String biz = data.getString("biz");
				final Messenger replyTo = msg.replyTo;

				setShareActionListener(new ShareActionListener() {					
					@Override
					public void onComplete(int sharetype) {
						Message msg = Message.obtain();
						msg.what = WHAT_ONCOMPLETE;
						msg.arg1 = sharetype;
						IpcMsgServer.reply(replyTo, BIZ, msg);
					}
					@Override
					public void onException(int sharetype, ShareException exception) {
						Message msg = Message.obtain();
						msg.what = WHAT_ONEXCEPTION;
						msg.arg1 = sharetype;
						// The exception's status code travels in arg2 so RspHandler can rebuild a
						// ShareException from it.
						msg.arg2 = exception.getStatusCode();
						IpcMsgServer.reply(replyTo, BIZ, msg);
					}
				});
				// Runs in the main process, where isLiteProcess is false, so the call does not
				// loop back into IPC.
				silentShare(shareContent, shareType, biz);
			}break;
			default:
				break;
			}
		}
    }
    
	// 子进程：接收主进程回传的分享结果
	@MpaasClassInfo(ExportJarName = "unknown",Level = "product",Product = ":android-phone-mobilecommon-share")
	class RspHandler extends Handler {
		/**
		 * Registered only in a lite process; its callbacks run on the share HandlerThread, not the
		 * UI thread.
		 */
		public RspHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_ONCOMPLETE:
				if(mShareActionListener != null){
					mShareActionListener.onComplete(msg.arg1);
				}
				break;
			// Only the status code crosses the process boundary, so the rebuilt ShareException
			// carries that code alone.
			case WHAT_ONEXCEPTION:
				if(mShareActionListener != null){
					mShareActionListener.onException(msg.arg1, new ShareException(msg.arg2));
				}
				break;
			}
		}
	}

    /**
     * Maps a share type flag to the label logged in the Share_Start event. The flags are single
     * bits, so a combined value such as 10 (sms plus weixin) gives "unknown". Values 1024, 2048
     * and 16384 all give "alp", and 65535 gives "all".
     */
    private String shareTypeToString(int shareType) {
        switch (shareType) {
            case 2:
                return "sms";
            case 4:
                return "weibo";
            case 8:
                return "weixin";
            case 16:
                return "weixinTimeline";
            case 32:
                return "copyLink";
            case 64:
                return "laiwang";
            case 128:
                return "laiwangimeline";
            case 256:
                return "qqZone";
            case 512:
                return "qq";
            case 1024:
            case 2048:
            case 16384:
                return "alp";
            case 8192:
                return "group";
            case 4096:
                return "dingtalkSession";
            case 65535:
                return "all";
            default:
                return "unknown";
        }
    }

	/**
	 * A null content returns before the start event is logged, so no event is recorded for it.
	 */
	@SuppressWarnings({"unchecked"})
    @Override
    public void silentShare(ShareContent shareContent, int shareType, String biz) {
        if(shareContent == null ){
            LoggerFactory.getTraceLogger().error("share","share content is null");
            return ;
        }
        Behavor behavor = new Behavor();
        behavor.setParam1(shareTypeToString(shareType));
        behavor.setParam2(shareContent.getContentType());
        behavor.setBehaviourPro(BizType.SHARE.getDesc());
        behavor.setSeedID("Share_Start");
        LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);

		try {
			// In a lite process the request is sent to the main process and this call returns at
			// once; the result comes back later through RspHandler. If the process check throws,
			// the error is logged and the share runs in this process.
			if(LiteProcessApi.isLiteProcess()) {
				Message msg = Message.obtain();
				msg.what = WHAT_SILENTSHARE;
				Bundle data = new Bundle();
				data.putSerializable("ShareContent", shareContent);
				data.putInt("shareType", shareType);
				data.putString("biz", biz);
				msg.setData(data);
				IpcMsgClient.send(BIZ, msg);
				return;
			}
		} catch (Throwable e) {
			LoggerFactory.getTraceLogger().info("share",Log.getStackTraceString(e));
		}    
		
        //对该分享内容进行拦截
        boolean intercepted = false;
        // The token listener runs first and can stop the share before the Tencent filter is asked.
        // Its result is reused as the flag, so a false leaves the second check to decide.
        if (getShareTokenListener() != null) {
            intercepted = getShareTokenListener().isFilter(shareType, shareContent, biz, null);
        }
        if (intercepted) {
            return;
        }

        //判断该分享类型是否被拦截
        if (getTencentFilterListener() != null) {
            intercepted = getTencentFilterListener().isFilter(shareType, shareContent);
        }
        if(intercepted){
            return ;
        }

        try {
            // When extraInfo has isAppendChannel set to true, the share type is added to the URL.
            // For example, type 8 with url "x?a=1" becomes "x?a=1&sharetype=8". Types 1024, 2048
            // and 2 are left as is. A non-Boolean value raises ClassCastException, which the empty
            // catch ignores, so the share goes on.
            if (shareContent.getExtraInfo() != null && shareContent.getExtraInfo().get("isAppendChannel") != null && ((Boolean)shareContent.getExtraInfo().get("isAppendChannel")).booleanValue()) {
                String url = shareContent.getUrl();
                if (!TextUtils.isEmpty(url) && shareType != 1024 && shareType != 2048 && shareType != 2) {
                    url += "&sharetype=" + shareType;
                    shareContent.setUrl(url);
                }
            }
        } catch (Exception e) {
        }
        // 带扩展数据的 SMS 分享
        if((shareType & 2) != 0 && !TextUtils.isEmpty(shareContent.getExtData())){
        	if(mContactShareListener != null){
        		mContactShareListener.shareSMS(shareContent);
        	}
			return ;
        }

        // These Bundle keys are what the share-selection app receives.
        Bundle b = new Bundle();
        b.putInt("share_type",shareType);
        b.putString("biz",biz);
        b.putSerializable("share_content",shareContent);
		String sourceAppId = "";
        try {
			getMicroApplicationContext().startApp(sourceAppId, "10000012", b);
		} catch (AppLoadException e) {
			// An app load failure is rethrown as a ShareException to the caller of silentShare.
			throw new ShareException("start share select fail");
		}
    }

    /**
     * Picks the handler from the process kind: RspHandler in a lite process, ReqHandler in the
     * main process, and none otherwise. A failed registration is only logged, so IPC shares from
     * this process get no reply handling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HandlerThread handlerThread = new HandlerThread(BIZ);
		handlerThread.start();
		try {
			if(LiteProcessApi.isLiteProcess()) {
				IpcMsgClient.registerRspBizHandler(BIZ, new RspHandler(handlerThread.getLooper()));
			}else if(LiteProcessApi.isMainProcess()) {
				IpcMsgServer.registerReqBizHandler(BIZ,new ReqHandler(handlerThread.getLooper()));
			}
		} catch (Throwable e) {
			LoggerFactory.getTraceLogger().info("share",Log.getStackTraceString(e));
		}    
    }

    @Override
    protected void onDestroy(Bundle savedInstanceState) {
    }

    /**
     * Reads the current top activity from the launcher's micro-application context and logs it.
     * Both AuthWeibo and the Weixin checks depend on this context.
     */
    private Context getTopActivity(){
        Context topActivity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        Log.i(Tag, "TopActivity is:" + topActivity);
        return topActivity;
    }

    @Override
    public void setShareActionListener(ShareActionListener shareActionListener) {
        this.mShareActionListener = shareActionListener;
    }

    @Override
    public ShareActionListener getShareActionListener() {
        return mShareActionListener;
    }

    /**
     * Weibo user endpoint queried by getWeiboUserPic with uid and access_token as GET parameters.
     */
    private static final String USER_SHOW_URL = "https://api.weibo.com/2/users/show.json";
    /**
     * Builds a token from the stored preferences, with empty strings and 0 as defaults. If the
     * session is valid, the listener gets the stored uid and token at once. Otherwise
     * AuthWeiboActivity is started in the top running app. The listener is stored either way so
     * getAuthWeiboListener can return it later.
     */
    @Override
    public void AuthWeibo(AuthWeiboListener authWeiboListener) {
        this.mAuthWeiboListener = authWeiboListener;
        Oauth2AccessToken weiboToken = new Oauth2AccessToken();
        SharedPreferences sp = getTopActivity().getSharedPreferences(WEIBO_AUTH_SETTING, Context.MODE_PRIVATE);
        String userId = null;
        String accessToken = null;
        if (sp != null) {
            accessToken = sp.getString("access_token", "");
            weiboToken.setToken(accessToken);
            long expiresTime = sp.getLong("expires_in", 0);
            weiboToken.setExpiresTime(expiresTime);
            String refreshToken = sp.getString("refresh_token", "");
            weiboToken.setRefreshToken(refreshToken);
            userId = sp.getString("uid", "");
            weiboToken.setUserId(userId);
        }
        if (weiboToken.isSessionValid()) {
            if (authWeiboListener != null) {
                authWeiboListener.onSuccess(userId, accessToken);
            }
        } else {
            getMicroApplicationContext().startActivity(getMicroApplicationContext().findTopRunningApp(), AuthWeiboActivity.class.getName());
        }
    }

    @Override
    public AuthWeiboListener getAuthWeiboListener() {
        return mAuthWeiboListener;
    }

    @Override
    public void unRegisterAuthWeiboListener() {
        mAuthWeiboListener = null;
    }

    /**
     * A null listener means nothing is done. An empty uid or token fails synchronously, without a
     * request. All other outcomes are reported through the async request callbacks.
     */
    @Override
    public void getWeiboUserPic(String uid, String accessToken, int size, GetWeiboUserPicListener getWeiboUserPicListener) {
        final GetWeiboUserPicListener listener = getWeiboUserPicListener;
        if (listener == null) {
            return ;
        }
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)) {
            listener.onFail();
            return ;
        }
        final int imgType = size;
        WeiboParameters parameters = new WeiboParameters();
        parameters.add("uid", uid);
        parameters.add("access_token", accessToken);
        AsyncWeiboRunner.request(USER_SHOW_URL, parameters, "GET", new WeiboApi.RequestListener() {
            @Override
            public void onComplete(String response) {
                try {
                    Log.w("ShareServiceImpl", "Response: " + response);
                    JSONObject json = new JSONObject(response);
                    // avatar_large is read first, so a missing key throws here and reaches onFail
                    // before the size choice is made.
                    String userPicUrl = json.getString("avatar_large");
                    // Size 1 picks profile_image_url, 2 picks avatar_large and 3 picks avatar_hd;
                    // any other size keeps avatar_large. For example, size 3 returns the avatar_hd
                    // value.
                    switch (imgType) {
                        case 2:
                            userPicUrl = json.getString("avatar_large");
                            break;
                        case 1:
                            userPicUrl = json.getString("profile_image_url");
                            break;
                        case 3:
                            userPicUrl = json.getString("avatar_hd");
                            break;
                        default: break;
                    }
                    if (!TextUtils.isEmpty(userPicUrl)) {
                        listener.onSuccess(userPicUrl);
                    } else {
                        listener.onFail();
                        Log.w("ShareServiceImpl", "Failed to receive access token");
                    }
                } catch (Exception e) {
                    listener.onFail();
                }
            }

            @Override
            public void onException(Exception e) {
                listener.onFail();
            }
        });
    }

    /**
     * Needs initWeixin to have set WeixinApi.APP_ID first. It sends an authorization request with
     * the snsapi_userinfo scope; this method does not receive the response.
     */
    @Override
    public void AuthWeixin() {
    	IWXAPI weixin = WXAPIFactory.createWXAPI(getTopActivity(), WeixinApi.APP_ID);
    	
    	// 将应用的appId注册到微信
 		weixin.registerApp(WeixinApi.APP_ID);
 		
 		SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "12345";
        weixin.sendReq(req);
    }

    /**
     * Uses whichever GetWeixinUserPicListener is set at call time, so setWeixinUserPicListener
     * should come first; with no listener set, null is passed through.
     */
    @Override
    public void getWeixinUserPic(String code) {
        new WeixinApiRequest(code, mGetWeixinUserPicListener).getTokenAndUserPic();
    }

    @Override
    public GetWeixinUserPicListener getWeixinUserPicListener() {
        return mGetWeixinUserPicListener;
    }

    @Override
    public void setWeixinUserPicListener(GetWeixinUserPicListener getWeixinUserPicListener) {
        this.mGetWeixinUserPicListener = getWeixinUserPicListener;
    }

    /**
     * A null activity returns false without trying the intent share.
     */
    @Override
    public boolean shareMMFriendsByIntent(Activity activity, Uri uri, String text) {
        if(activity == null){
            return false;
        }
        return new WeixinHelper(activity).shareFriends(uri, text);
    }

    @Override
    public boolean shareMMTimelineByIntent(Activity activity, Uri uri, String text) {
        if(activity == null){
            return false;
        }
        return new WeixinHelper(activity).shareTimeline(uri, text);
    }

    /**
     * The same appId goes into both WeixinApi and WeixinResponseHelper. These are static fields,
     * so the values apply to every later caller in the process.
     */
    @Override
    public void initWeixin(String appId, String appSecret) {
        WeixinApi.APP_ID = appId;
        WeixinApi.APP_SECRET = appSecret;
        WeixinResponseHelper.APP_ID = appId;
    }

    @Override
    public void initLaiwang(String token, String secretId) {
        LaiwangApi.ALIPAY_SERCETID = secretId;
        LaiwangApi.ALIPAY_TOKEN = token;
    }

    /**
     * The app ID and redirect URL are copied into both the web auth activity and the native Weibo
     * API; only the web auth activity gets the secret.
     */
    @Override
    public void initWeiBo(String appId, String appSecret, String redirectUrl) {
        WeiboAuthActivity.APP_ID = appId;
        WeiboAuthActivity.APP_SECRET = appSecret;
        WeiboAuthActivity.REDIRECT_URL = redirectUrl;
        WeiboNativeApi.APP_ID = appId;
        WeiboNativeApi.REDIRECT_URL = redirectUrl;
    }

    @Override
    public void setAppName(String appName) {
        ShareConstant.APP_NAME = appName;
    }

    @Override
    public void initQQ(String appId) {
        QQShareApi.mAppid = appId;
    }

    @Override
    public void initQZone(String appId) {
        QZoneShare.mAppid = appId;
    }

    /**
     * The ID is written to both ContactApi and the default callback activity.
     */
    @Override
    public void initAlipayContact(String appId) {
        ContactApi.APP_ID = appId;
        DefaultAlipayCallbackActivity.APP_ID = appId;
    }

    @Override
    public void initDingDing(String appId) {
        DingDingApi.mAppid = appId;
    }

    @Override
    public void setQRCodeShareInterceptor(QRCodeShareInterceptor qrCodeShareInterceptor) {

    }

    @Override
    public QRCodeShareInterceptor getQRCodeShareInterceptor() {
        return null;
    }

    @Override
    public void setContactShareListener(ContactShareListener contactShareListener) {
        this.mContactShareListener = contactShareListener;
    }

    @Override
    public ContactShareListener getContactShareListener() {
        return mContactShareListener;
    }

    @Override
    public TencentFilterListener getTencentFilterListener() {
        return this.mTencentFilterListener;
    }

    @Override
    public void setTencentFilterListener(TencentFilterListener tencentFilterListener) {
        this.mTencentFilterListener = tencentFilterListener;
    }
    
    /**
     * Uses the app ID set by initDingDing and builds a new API object on each call.
     */
    @Override
    public boolean isDingDingInstalled(Context context) {
        iddShareApi = DDShareApiFactory.createDDShareApi(context, DingDingApi.mAppid, true);
        return iddShareApi.isDDAppInstalled();
    }

    @Override
    public boolean isDingDingSupported(Context context) {
        iddShareApi = DDShareApiFactory.createDDShareApi(context, DingDingApi.mAppid, true);
        return iddShareApi.isDDSupportAPI();
    }

    /**
     * Types 8, 16, 32768 and 32769 all check whether the Weixin client is installed. An error
     * during the check is logged and gives false. Any other type throws ShareException instead of
     * returning false.
     */
    @Override
    public boolean isChannelClientInstalled(int channelType) {
        boolean isInstalled = false;
        switch (channelType) {
            case 8:
            case 16:
            case 32768:
            case 32769: {
                try {
                    IWXAPI weixin = WXAPIFactory.createWXAPI(getTopActivity(), WeixinApi.APP_ID);
                    weixin.registerApp(WeixinApi.APP_ID);
                    isInstalled = weixin.isWXAppInstalled();
                    LoggerFactory.getTraceLogger().info("share","isWXAppInstalled = " + isInstalled);
                } catch (Throwable e) {
                    LoggerFactory.getTraceLogger().error("share",e);
                }
                break;
            }
            default:{
                throw new ShareException("not support shareType!");
            }
        }
        return isInstalled;
    }
    
    /**
     * 返回分享Token相关的监听器
     * 监听分享Token带过来的分享内容
     */
    @Override
    public ShareTokenListener getShareTokenListener() {
        return mShareTokenListener;
    }

    /**
     * This listener is the first filter silentShare consults; setting null turns that check off.
     */
    @Override
    public void setShareTokenListener(ShareTokenListener shareTokenListener) {
        this.mShareTokenListener = shareTokenListener;
    }

    @Override
    public GroupShareListener getGroupShareListener() {
        return this.mGroupShareListener;
    }

    @Override
    public void setGroupShareListener(GroupShareListener groupShareListener) {
        this.mGroupShareListener = groupShareListener;
    }

    @Override
    public ShareSearchCodeListener getShareSearchCodeListener() {
        return null;
    }

    @Override
    public void setShareSearchCodeListener(ShareSearchCodeListener shareSearchCodeListener) {

    }
}
