/*
 * Defines a micro-app that launches AdPageActivity. onStart opens the entry class through the
 * micro-application context, onRestart repeats that start, and create and destroy need no work.
 */
package com.mpaas.cdp;

import android.os.Bundle;

import com.alipay.mobile.framework.app.ActivityApplication;

/** A native micro-app of the framework whose page is AdPageActivity. */
public class AdPageApp extends ActivityApplication {

    /**
     * AdQueryTest passes this app id to getSpaceInfoByPage to look up this page's spaces.
     */
    public static final String APP_ID = "2022120100000001";

    @Override
    public String getEntryClassName() {
        return AdPageActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle params) {
    }

    @Override
    protected void onStart() {
        getMicroApplicationContext().startActivity(this, getEntryClassName());
    }

    @Override
    protected void onRestart(Bundle params) {
        onStart();
    }

    @Override
    protected void onDestroy(Bundle params) {
    }
}
