// Stand-in for the Weibo SDK's share handler of an activity (see WbSdk): shareMessage starts the
// Weibo app with the message; the app's reply comes back to that activity, which hands it to
// doResultIntent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public static final String ACTION_SHARE = "com.sina.weibo.sdk.SHARE";

    private final Activity mActivity;
    private boolean mRegistered;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    /** Shares go out under the key given to WbSdk.install. */
    public boolean registerApp() {
        mRegistered = WbSdk.getAuthInfo() != null;
        return mRegistered;
    }

    /** The layout of the page shown while the Weibo app opens; the Weibo app opens at once here. */
    public void setProgressId(int progressId) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent(ACTION_SHARE).setPackage(WbSdk.WEIBO_PACKAGE)
                .putExtra("appKey", mRegistered ? WbSdk.getAuthInfo().getAppKey() : null)
                .putExtra("callerPackage", mActivity.getPackageName())
                .putExtra("callerActivity", mActivity.getClass().getName())
                .putExtra("text", message.textObject == null ? null : message.textObject.text)
                .putExtra("title", message.textObject == null ? null : message.textObject.title)
                .putExtra("actionUrl", message.textObject == null ? null : message.textObject.actionUrl)
                .putExtra("image", message.imageObject == null ? null : message.imageObject.imageData);
        mActivity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra("errCode")) {
            return;
        }
        switch (intent.getIntExtra("errCode", 2)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
