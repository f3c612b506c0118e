// Stand-in for the mobile framework's micro-app: startApp creates it for its app id, then calls
// onCreate and onStart; starting it again while it runs calls onRestart; destroy ends it.
package com.alipay.mobile.framework.app;

import android.os.Bundle;

import com.alipay.mobile.framework.MicroApplicationContext;

public abstract class MicroApplication {

    private String mAppId;
    private MicroApplicationContext mMicroApplicationContext;

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return mMicroApplicationContext;
    }

    public void attachContext(MicroApplicationContext context) {
        mMicroApplicationContext = context;
    }

    public void create(Bundle params) {
        onCreate(params);
    }

    public void start() {
        onStart();
    }

    public void restart(Bundle params) {
        onRestart(params);
    }

    /** Ends the app: the context forgets it, then onDestroy runs. */
    public void destroy(Bundle params) {
        mMicroApplicationContext.onDestroyApp(this);
        onDestroy(params);
    }

    protected abstract void onCreate(Bundle params);

    protected abstract void onStart();

    protected abstract void onRestart(Bundle params);

    protected abstract void onDestroy(Bundle params);
}
