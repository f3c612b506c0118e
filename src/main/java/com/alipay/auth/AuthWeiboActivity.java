/*
 * Runs a one-shot sign-in hop with no UI of its own. On first creation it launches
 * WeiboAuthActivity. In onActivityResult it reads the returned token, saves it to private
 * preferences, and reports success or failure to the listener that ShareService holds. It then
 * finishes after that single result.
 */
package com.alipay.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alipay.android.shareassist.misc.Oauth2AccessToken;
import com.alipay.android.shareassist.ui.WeiboAuthActivity;
import com.alipay.mobile.common.share.AuthWeiboListener;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alipay.mobile.framework.service.ShareService;

/**
 * The Weibo sign-in of ShareService.AuthWeibo: it signs in (WeiboAuthActivity), stores the token
 * where AuthWeibo reads it (preferences weibo_auth_setting) and tells the service's
 * AuthWeiboListener.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class AuthWeiboActivity extends BaseActivity {

    private static final int REQUEST_CODE_AUTH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start launches the sign-in. After a re-creation (for example a rotation)
        // the bundle is non-null, and the result of the first launch is awaited instead of opening
        // a second sign-in.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, WeiboAuthActivity.class), REQUEST_CODE_AUTH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-in can return a null Intent, which gives a null token and so leads to
        // the failure branch.
        Oauth2AccessToken token = data == null ? null : (Oauth2AccessToken) data.getSerializableExtra("weibo_token");
        ShareService service = mMicroApplicationContext.getExtServiceByInterface(ShareService.class.getName());
        AuthWeiboListener listener = service == null ? null : service.getAuthWeiboListener();
        if (token != null && token.isSessionValid()) {
            SharedPreferences settings = getSharedPreferences("weibo_auth_setting", Context.MODE_PRIVATE);
            settings.edit().putString("access_token", token.getToken()).putLong("expires_in", token.getExpiresTime())
                    .putString("refresh_token", token.getRefreshToken()).putString("uid", token.getUserId()).commit();
            if (listener != null) {
                listener.onSuccess(token.getUserId(), token.getToken());
            }
        } else if (listener != null) {
            listener.onFail();
        }
        finish();
    }
}
