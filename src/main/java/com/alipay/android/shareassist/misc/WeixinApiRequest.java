/*
 * Exchanges an authorization code for an access token and open id, then uses them to fetch the
 * user's profile and report its headimgurl field through GetWeixinUserPicListener. The two HTTP
 * calls are chained: the second starts from the first's completion callback, so both callbacks and
 * the listener run on AsyncWeiboRunner's background threads. Every failure path, from an empty
 * code to a missing field, ends in callBackFail. A null listener turns every outcome into a no-op.
 */
package com.alipay.android.shareassist.misc;

import android.text.TextUtils;

import com.alipay.android.shareassist.api.WeiboApi;
import com.alipay.android.shareassist.api.WeixinApi;
import com.alipay.mobile.common.share.GetWeixinUserPicListener;
import com.alipay.mobile.framework.MpaasClassInfo;

import org.json.JSONObject;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class WeixinApiRequest {
	public static final String TAG = "WeixinApiRequest";

	private String mCode = null;
	private GetWeixinUserPicListener mListener = null;
	
	//https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code
	private String OAUTH2_ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
	private String GET_HEAD_PIC_URL = "https://api.weixin.qq.com/sns/userinfo";

	public WeixinApiRequest(String code, GetWeixinUserPicListener listener) {
		mCode = code;
		mListener = listener;
	}

	/**
	 * 获取 Token 和头像。
	 * 
	 */
	public void getTokenAndUserPic() {
		// Without a code no request is sent; a null code counts as empty.
		if (TextUtils.isEmpty(mCode)) {
			callBackFail();
			return ;
		}
		
		WeiboParameters requestParams = new WeiboParameters();
		// The app id and secret come from WeixinApi constants and are sent as query parameters of
		// a GET request.
		requestParams.add("appid", WeixinApi.APP_ID);
		requestParams.add("secret", WeixinApi.APP_SECRET);
		requestParams.add("code", mCode);
		requestParams.add("grant_type", "authorization_code");
		
		AsyncWeiboRunner.request(OAUTH2_ACCESS_TOKEN_URL,
				requestParams, "GET", new WeiboApi.RequestListener() {

					@Override
					public void onComplete(String response) {
						try {
							// A parse failure, or any exception thrown below in this block, is
							// caught and reported as a failure.
							Oauth2AccessToken accessToken = new Oauth2AccessToken(response);
							String token = accessToken.getToken();
							String openId = accessToken.getOpenId();
							//获取 head pic url。
							requestUserPic(token, openId);
						} catch (Exception e) {
							callBackFail();
							return;
						}
					}

					@Override
					public void onException(Exception e) {	
						callBackFail();
					}
				});
	}
	
	private void requestUserPic(final String token, final String openId) {
		// A token response lacking either value stops here instead of sending a profile request
		// without credentials.
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
			callBackFail();
			return;
		}
		
		WeiboParameters requestParams = new WeiboParameters();
		requestParams.add("access_token", token); 
		requestParams.add("openid", openId);
		AsyncWeiboRunner.request(GET_HEAD_PIC_URL, requestParams, "GET", 
				new WeiboApi.RequestListener() {
					
					@Override
					public void onException(Exception e) {
						callBackFail();
					}

					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// getString throws when the key is absent, and the catch turns that
							// into onFail; a present but empty value also fails.
							String headimgurl = jsonObject.getString("headimgurl");
							if (!TextUtils.isEmpty(headimgurl)) {
								if (mListener != null) {
									mListener.onSuccess(headimgurl);
								}
							} else {
								callBackFail();
							}
						} catch (Exception e) {
							callBackFail();
							return;
						}
					}

				});
		
	}
	
	
	/**
	 * 获取头像失败的时候回调
	 */
	private void callBackFail() {
		if (mListener != null) {
			mListener.onFail();
		}
	}
}
