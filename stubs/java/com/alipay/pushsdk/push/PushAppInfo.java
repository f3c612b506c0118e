// Stand-in for the push SDK's app settings, written from this app's callers: it keeps the app
// token in preferences.
package com.alipay.pushsdk.push;

import android.content.Context;

public class PushAppInfo {

    private final Context mContext;

    public PushAppInfo(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setAppToken(String appToken) {
        mContext.getSharedPreferences("push_app_info", Context.MODE_PRIVATE).edit().putString("app_token", appToken).apply();
    }
}
