// Stand-in for the H5 container's context of a page: the activity showing it.
package com.alipay.mobile.h5container.api;

import android.app.Activity;

public class H5Context {

    private final Activity activity;

    H5Context(Activity activity) {
        this.activity = activity;
    }

    public Activity getContext() {
        return activity;
    }
}
