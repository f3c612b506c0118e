/*
 * A short-lived activity that hosts a QQ or QZone share so QQ has an activity to return its result
 * to. onCreate runs the share through a context wrapper. If the share calls
 * startActivityForResult, mWaitingForQQ turns true and the activity stays open. onActivityResult
 * then passes QQ's answer to Tencent.onActivityResultData and finishes.
 */
package com.alipay.android.shareassist.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.shareassist.ShareAssistApp;
import com.alipay.android.shareassist.api.QQShareApi;
import com.alipay.android.shareassist.api.QZoneShare;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.tencent.tauth.Tencent;

/**
 * Shares the intent's content ("ShareContent") to QZone ("shareType" 256) or a QQ friend (512)
 * and hands QQ's result to the Tencent SDK, which reports it. Without QQ it closes at once.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class QQCallbackActivity extends BaseActivity {

    /**
     * Set only by startActivityForResult; onCreate reads it to decide whether to finish at once.
     */
    private boolean mWaitingForQQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareContent content = (ShareContent) getIntent().getSerializableExtra("ShareContent");
        // the share starts QQ from the wrapper's base, this activity, which gets the result
        Context context = new ShareAssistApp.ShareContextWrapper(this);
        // A missing shareType defaults to 512, so any value other than 256 goes to the QQ friend
        // share.
        if (getIntent().getIntExtra("shareType", 512) == 256) {
            new QZoneShare().share(context, content);
        } else {
            new QQShareApi().share(context, content);
        }
        // This check sees only a startActivityForResult made while share() above was running.
        if (!mWaitingForQQ) {
            finish();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        mWaitingForQQ = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handed over before finish, whatever its request code.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        finish();
    }
}
