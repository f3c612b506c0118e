// Stand-in for the mobile framework's activity base: it belongs to the micro-app that it was
// started for through the context, else to the one running on top when it is created, and the
// pointcut advice on its onResume hears each resume.
package com.alipay.mobile.framework.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.mobile.aspect.FrameworkPointCutManager;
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
        mApp = mMicroApplicationContext.findAppOfPage(this);
        if (mApp instanceof ActivityApplication) {
            ((ActivityApplication) mApp).pushActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FrameworkPointCutManager.getInstance().onExecutionAfter(
                "void com.alipay.mobile.framework.app.ui.BaseActivity.onResume()", this, new Object[0]);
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
