// Stand-in for the Tencent SDK, written from its callers. "Installed" means QQ's package is on the
// device. A share starts QQ for a result with the share's parameters as extras (plus "appId" and
// "target" qq or qzone); QQ answers RESULT_CANCELED for a cancel, or RESULT_OK with "errorCode"
// (0 done) and "errorMessage". The activity that started the share hands that result to
// onActivityResultData, which tells the share's listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE = "com.tencent.qq.SHARE";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private static IUiListener sPendingListener;

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The authority is that of the app's file provider, for local images; QQ reads paths here. */
    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, mToken, params, listener, "qzone", REQUEST_QZONE_SHARE);
    }

    /** Starts QQ for the share, or tells the listener that QQ is not installed. */
    public static void share(Activity activity, QQToken token, Bundle params, IUiListener listener, String target, int requestCode) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        sPendingListener = listener;
        activity.startActivityForResult(new Intent(ACTION_SHARE).setPackage(QQ_PACKAGE).putExtras(params)
                .putExtra("appId", token.getAppId()).putExtra("target", target), requestCode);
    }

    /**
     * Hands QQ's result to the listener, or to the pending share's when none is given; false for a
     * result that is not QQ's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        IUiListener target = listener != null ? listener : sPendingListener;
        sPendingListener = null;
        if (target == null) {
            return true;
        }
        int code = data == null ? 0 : data.getIntExtra("errorCode", 0);
        if (resultCode != Activity.RESULT_OK) {
            target.onCancel();
        } else if (code != 0) {
            target.onError(new UiError(code, data.getStringExtra("errorMessage"), null));
        } else {
            target.onComplete(data == null ? null : data.getExtras());
        }
        return true;
    }
}
