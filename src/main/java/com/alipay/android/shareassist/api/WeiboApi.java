/*
 * Posts to and queries the Weibo open API over HTTP through AsyncWeiboRunner, using an OAuth2
 * token. share picks one of three status posts to statuses/share.json: one with an image URL, one
 * with raw image bytes, or text only. friends and atUsers send GET queries. Every call passes
 * through request, which appends access_token from the accessToken field, so that field must be
 * set first. share and friends set it from their argument, while atUsers uses whatever token was
 * stored last. Results arrive later on the given RequestListener.
 */
package com.alipay.android.shareassist.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.android.shareassist.misc.AsyncWeiboRunner;
import com.alipay.android.shareassist.misc.Oauth2AccessToken;
import com.alipay.android.shareassist.misc.WeiboParameters;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class WeiboApi {

	/**
	 * Callback for the asynchronous requests; one of the two methods receives the response body or
	 * the failure.
	 */
	@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
	public static interface RequestListener {

		/**
		 * 请求成功的回调
		 * 
		 * @param response
		 *            请求返回的内容
		 */
		public void onComplete(String response);

		/**
		 * 请求出现异常的回调
		 * 
		 * @param e
		 *            异常信息
		 */
		public void onException(Exception e);
	}

    public static final String HTTPMETHOD_POST = "POST";
	public static final String HTTPMETHOD_GET = "GET";
	private static final String SERVER_URL_PREFIX_STATUSES = "https://api.weibo.com/2/statuses";
	private static final String SERVER_URL_PREFIX_FRIENDSHIPS = "https://api.weibo.com/2/friendships";
	private static final String SERVER_URL_PREFIX_SEARCH = "https://api.weibo.com/2/search";
	/**
	 * Shared across calls: share and friends write it, and request reads it.
	 */
	public Oauth2AccessToken accessToken = null;

	public WeiboApi() {

	}

	public void share(Context context, ShareContent shareParams,
                      Oauth2AccessToken accToken, RequestListener requestListener) {
		// A null shareParams returns with no callback. accToken must not be null, because it is
		// used on the next check.
		if (shareParams == null) {
			return;
		}
		// An invalid session returns silently and leaves any earlier token in place.
		if (!accToken.isSessionValid()) {
			return;
		}
		accessToken = accToken;
		String content = shareParams.getContent();
		if (shareParams.getUrl() != null && !TextUtils.isEmpty(shareParams.getUrl().trim()) && content != null) {
			content = content + shareParams.getUrl();
		}
		// An image URL takes priority over image bytes. In the two image branches the content may
		// still be null and is sent as the status.
		if (!TextUtils.isEmpty(shareParams.getImgUrl())) {

            // 用来根据图片的URL 发送有图片的微博
			uploadUrlText(content, shareParams.getImgUrl(), null, null, requestListener);

		} else if (shareParams.getImage() != null) {

            // 用来发送带有图片的微博
			upload(content, shareParams.getImage(), null, null, requestListener);

		} else {

            // 用来发送纯文字微博
			if (content != null) {
				// With no image, nothing is sent and no callback fires when the content is null.
				update(content, null, null, requestListener);
			}
		}
	}

	/**
	 * 发布一条微博信息
	 * 
	 * @param content
	 *            要发布的微博文本内容
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param listener
	 *            异步请求回调接口
	 */
	private void update(String content, String lat, String lon,
			RequestListener listener) {
		// Latitude and longitude are added only when non-empty; share passes null, so they never
		// appear from share.
		WeiboParameters params = new WeiboParameters();
		params.add("status", content);
		if (!TextUtils.isEmpty(lon)) {
			params.add("long", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			params.add("lat", lat);
		}
		request(SERVER_URL_PREFIX_STATUSES + "/share.json",
				params, HTTPMETHOD_POST, listener);
	}

	/**
	 * 上传图片并发布一条新微博
	 * 
	 * @param content
	 *            要发布的微博正文
	 * @param imgData
	 *            要上传的图片
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param listener
	 *            异步请求回调接口
	 */
	private void upload(String content, byte[] imgData, String lat, String lon,
			RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("status", content);
		// The raw bytes are attached as media data rather than as a text parameter.
		params.setMediaData(imgData);
		if (!TextUtils.isEmpty(lon)) {
			params.add("long", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			params.add("lat", lat);
		}
		request(SERVER_URL_PREFIX_STATUSES + "/share.json",
				params, HTTPMETHOD_POST, listener); // with pic
	}

	/**
	 * 图片URL转为一条新的微博
	 * 
	 * @param content
	 *            要发布的微博正文
	 * @param imgUrl
	 *            图片的url
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param listener
	 *            异步请求回调接口
	 */
	private void uploadUrlText(String content, String imgUrl, String lat,
			String lon, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("status", content);
		// The image is sent by reference under "url", and no bytes are uploaded.
		params.add("url", imgUrl);
		if (!TextUtils.isEmpty(lon)) {
			params.add("long", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			params.add("lat", lat);
		}
		request(SERVER_URL_PREFIX_STATUSES + "/share.json",
				params, HTTPMETHOD_POST, listener); // with pic
	}

	/**
	 * Every request is sent through here, so the token is always added last to the caller's
	 * parameters.
	 */
	protected void request(String url, WeiboParameters params,
			String httpMethod, final RequestListener listener) {

        // accessToken must be non-null here, which holds only after share or friends has stored a
        // token.
        params.add("access_token", accessToken.getToken());

        // Returns at once; the listener is called later by AsyncWeiboRunner.
        AsyncWeiboRunner.request(url, params, httpMethod, listener);

	}

	/**
	 * 获取用户的好友资料列表
	 * 
	 * @param userId
	 *            需要查询的用户UID
	 * @param count
	 *            单页返回的记录条数
	 * @param cursor
	 *            返回结果的游标
	 * @param listener
	 *            异步请求回调接口
	 */
	public void friends(long userId, int count, int cursor, Oauth2AccessToken accToken,
			final RequestListener listener) {
		// Stores the token for request and for any later atUsers call.
		accessToken = accToken;
		Log.i("weibo", "friends:" + count + ", " + cursor);
		WeiboParameters params = new WeiboParameters();
		params.add("uid", userId);
		params.add("count", count);
		params.add("cursor", cursor);
		request(SERVER_URL_PREFIX_FRIENDSHIPS + "/friends.json",
				params, HTTPMETHOD_GET, listener);
	}

	/**
	 * 获取@用户联想信息
	 * 
	 * @param query
	 *            查询关键字
	 * @param count
	 *            返回结果的数量
	 * @param listener
	 *            异步请求回调接口
	 */
    public void atUsers(String query, int count,
                        final RequestListener listener) {
        // Relies on a token stored by an earlier share or friends call, since no token is passed
        // in.
        WeiboParameters params = new WeiboParameters();
        params.add("q", query);
        params.add("count", count);
        params.add("type", 0);
        params.add("range", 2);
        request(SERVER_URL_PREFIX_SEARCH + "/suggestions/at_users.json",
                params, HTTPMETHOD_GET, listener);
    }

}
