// Stand-in for the mobile framework's service base: the framework creates a described service on
// its first lookup, gives it the micro-application context and calls onCreate.
package com.alipay.mobile.framework.service;

import android.os.Bundle;

import com.alipay.mobile.framework.MicroApplicationContext;

public abstract class MicroService {

    private MicroApplicationContext mMicroApplicationContext;

    public void attachContext(MicroApplicationContext context) {
        mMicroApplicationContext = context;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return mMicroApplicationContext;
    }

    public final void create(Bundle params) {
        onCreate(params);
    }

    protected abstract void onCreate(Bundle params);

    protected abstract void onDestroy(Bundle params);
}
