// Stand-in for the mobile framework's bundle context. Every module here is built into one APK, so
// each bundle's resources are the app's own.
package com.alipay.mobile.framework;

import android.content.Context;
import android.content.res.Resources;

public class BundleContext {

    private final Context mContext;

    BundleContext(Context context) {
        mContext = context;
    }

    public Resources getResourcesByBundle(String bundleName) {
        return mContext.getResources();
    }
}
