/*
 * Hosts a share through the Weibo app and reports its outcome to the share service's listener
 * through CallBackUtils. onCreate hands the content to WeiboNativeApi with a listener for outcomes
 * known at once. The Weibo app's answer arrives in onNewIntent, where doCallback gets this
 * activity as the WbShareCallback. Every outcome finishes the activity, and onDestroy then
 * releases the API object.
 */
package com.alipay.android.shareassist.ui;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.shareassist.ShareAssistApp;
import com.alipay.android.shareassist.api.WeiboNativeApi;
import com.alipay.android.shareassist.utils.CallBackUtils;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alipay.mobile.framework.service.ShareService;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Shares the intent's content ("ShareContent", of "shareType") through the Weibo app, then reports
 * the Weibo app's reply, which comes back as a new intent of this activity.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class WeiboCallbackActivity extends BaseActivity implements WbShareCallback {

    private final WeiboNativeApi mWeiboApi = new WeiboNativeApi();
    /**
     * Saved in onCreate because the WbShareCallback methods report this type, not one taken from
     * the reply. It defaults to 4.
     */
    private int mShareType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareType = getIntent().getIntExtra("shareType", 4);
        ShareContent content = (ShareContent) getIntent().getSerializableExtra("ShareContent");
        // the share handler is bound to the wrapper's base, this activity, which gets the reply
        mWeiboApi.share(new ShareAssistApp.ShareContextWrapper(this), content, new ShareService.ShareActionListener() {
            @Override
            public void onComplete(int shareType) {
                CallBackUtils.onSuccess(shareType);
                finish();
            }

            @Override
            public void onException(int shareType, ShareException exception) {
                // The exception object is forwarded as it is, while the WbShareCallback methods
                // below build one from a status code.
                ShareService.ShareActionListener listener = CallBackUtils.listener();
                if (listener != null) {
                    listener.onException(shareType, exception);
                }
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the reply from now on.
        setIntent(intent);
        mWeiboApi.doCallback(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        CallBackUtils.onSuccess(mShareType);
        finish();
    }

    @Override
    public void onWbShareCancel() {
        CallBackUtils.onException(mShareType, 1001);
        finish();
    }

    @Override
    public void onWbShareFail() {
        CallBackUtils.onException(mShareType, 1003);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Runs on every exit, because each outcome calls finish; the API object is released before
        // super.onDestroy.
        mWeiboApi.release();
        super.onDestroy();
    }
}
