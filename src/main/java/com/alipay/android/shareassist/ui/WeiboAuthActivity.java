/*
 * Gets a Weibo access token and returns it to the caller. onCreate takes the Weibo app path when
 * WbSdk reports the app installed. It falls back to a WebView page when the app is missing or
 * SsoHandler reports onSsoAuthFail. The page path catches the redirect to REDIRECT_URL and posts
 * its code, with the app's key and secret, to the token endpoint through AsyncWeiboRunner. Every
 * outcome goes through finishWith, which keeps only a token that isSessionValid accepts.
 */
package com.alipay.android.shareassist.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.android.shareassist.api.WeiboApi;
import com.alipay.android.shareassist.misc.AsyncWeiboRunner;
import com.alipay.android.shareassist.misc.HttpManager;
import com.alipay.android.shareassist.misc.Oauth2AccessToken;
import com.alipay.android.shareassist.misc.SsoHandler;
import com.alipay.android.shareassist.misc.WeiboAuthListener;
import com.alipay.android.shareassist.misc.WeiboParameters;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.sina.weibo.sdk.WbSdk;

import org.json.JSONException;

/**
 * Weibo sign-in (OAuth 2): through the Weibo app (SsoHandler) when it is installed, else on
 * Weibo's authorisation page, whose code is exchanged for the token. The token comes back as the
 * result extra "weibo_token" (RESULT_OK); a sign-in that fails or is left returns RESULT_CANCELED.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class WeiboAuthActivity extends BaseActivity {

    /** The app's key, secret and redirect URL at Weibo (ShareService.initWeiBo). */
    public static String APP_ID = "";
    public static String APP_SECRET = "";
    /**
     * Used three times: in the authorisation URL, as the prefix the WebView watches for, and in
     * the token request, where OAuth 2 requires it to match the one sent to the authorisation
     * page.
     */
    public static String REDIRECT_URL = "";

    private static final String AUTHORIZE_URL = "https://api.weibo.com/oauth2/authorize";
    private static final String ACCESS_TOKEN_URL = "https://api.weibo.com/oauth2/access_token";

    /**
     * Non-null only on the Weibo app path; onActivityResult forwards the Weibo app's reply to it.
     */
    private SsoHandler mSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is only called later, in
        // authorizeOnPage.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (WbSdk.isWbInstall(this)) {
            mSsoHandler = new SsoHandler(this, APP_ID, REDIRECT_URL, new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle values) {
                    Oauth2AccessToken token = new Oauth2AccessToken();
                    token.setToken(values.getString("access_token"));
                    // expires_in arrives as a string of seconds. Example: "7200" gives now +
                    // 7,200,000 ms. A missing value gives 0, so the token is already expired and
                    // finishWith returns RESULT_CANCELED.
                    token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000);
                    token.setRefreshToken(values.getString("refresh_token"));
                    // openid is not set on this path, so it stays empty.
                    token.setUserId(values.getString("uid"));
                    finishWith(token);
                }

                @Override
                public void onCancel() {
                    finishWith(null);
                }

                @Override
                public void onError(int code, String message) {
                    finishWith(null);
                }

                @Override
                public void onSsoAuthFail() {
                    // The page path creates a WebView and sets the content view, so it is posted
                    // to the UI thread.
                    runOnUiThread(() -> authorizeOnPage());
                }
            });
            mSsoHandler.authorize();
        } else {
            authorizeOnPage();
        }
    }

    /** Opens Weibo's authorisation page; its redirect to REDIRECT_URL carries the code, or an error. */
    private void authorizeOnPage() {
        WebView page = new WebView(this);
        setContentView(page);
        page.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other URLs, such as Weibo's own login pages, load normally in the WebView.
                if (!url.startsWith(REDIRECT_URL)) {
                    return false;
                }
                // The redirect carries either a code or an error. With no code, for example when
                // the user denies access, the sign-in ends as canceled.
                String code = Uri.parse(url).getQueryParameter("code");
                if (code == null) {
                    finishWith(null);
                } else {
                    requestToken(code);
                }
                // Returning true stops the WebView from loading the redirect URL itself.
                return true;
            }
        });
        // Only this page URL goes through hostOf here; the token request's URL is passed to
        // AsyncWeiboRunner unchanged.
        page.loadUrl(HttpManager.hostOf(AUTHORIZE_URL) + "?client_id=" + Uri.encode(APP_ID)
                + "&redirect_uri=" + Uri.encode(REDIRECT_URL) + "&response_type=code&display=mobile");
    }

    private void requestToken(String code) {
        WeiboParameters params = new WeiboParameters();
        params.add("client_id", APP_ID);
        params.add("client_secret", APP_SECRET);
        params.add("grant_type", "authorization_code");
        params.add("code", code);
        params.add("redirect_uri", REDIRECT_URL);
        // Both callbacks post finishWith to the UI thread rather than calling it directly.
        AsyncWeiboRunner.request(ACCESS_TOKEN_URL, params, WeiboApi.HTTPMETHOD_POST, new WeiboApi.RequestListener() {
            @Override
            public void onComplete(String response) {
                Oauth2AccessToken token;
                try {
                    token = new Oauth2AccessToken(response);
                } catch (JSONException e) {
                    token = null;
                }
                // Copied into an effectively final local so the lambda can capture it.
                Oauth2AccessToken result = token;
                runOnUiThread(() -> finishWith(result));
            }

            @Override
            public void onException(Exception e) {
                runOnUiThread(() -> finishWith(null));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            // The Weibo app's reply reaches SsoHandler through this call.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void finishWith(Oauth2AccessToken token) {
        // An empty or expired token also counts as a failed sign-in.
        if (token != null && token.isSessionValid()) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("weibo_token", token));
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
