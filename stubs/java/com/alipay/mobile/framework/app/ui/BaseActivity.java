// Stand-in for the mobile framework's activity base: it belongs to the micro-app running on top
// when it is created.
package com.alipay.mobile.framework.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.framework.app.MicroApplication;

public class BaseActivity extends Activity {

    protected MicroApplication mApp;
    protected MicroApplicationContext mMicroApplicationContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMicroApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        mApp = mMicroApplicationContext.findTopRunningApp();
        if (mApp instanceof ActivityApplication) {
            ((ActivityApplication) mApp).pushActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mApp instanceof ActivityApplication) {
            ((ActivityApplication) mApp).removeActivity(this);
        }
        super.onDestroy();
    }

    public ActivityApplication getActivityApplication() {
        return mApp instanceof ActivityApplication ? (ActivityApplication) mApp : null;
    }

    /** Shows the toast on the activity's thread; it may be called from any thread. */
    public void toast(String message, int duration) {
        runOnUiThread(() -> Toast.makeText(this, message, duration).show());
    }
}
