// Stand-in for the mobile framework's fragment activity base, with what its callers use (the ads
// module asks a page for its micro-app): it belongs to the micro-app that it was started for
// through the context, else to the one running on top when it is created. No activity of this
// app extends it.
package com.alipay.mobile.framework.app.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.framework.app.MicroApplication;

public class BaseFragmentActivity extends FragmentActivity {

    protected MicroApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findAppOfPage(this);
    }

    public ActivityApplication getActivityApplication() {
        return mApp instanceof ActivityApplication ? (ActivityApplication) mApp : null;
    }
}
