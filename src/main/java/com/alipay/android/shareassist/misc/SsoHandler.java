/*
 * Drives single sign-on through an external app. authorize binds a remote service to learn which
 * package and activity to launch. The service connection then starts that activity for a result,
 * after checking its signing certificate. authorizeCallBack turns the returned intent into
 * listener calls. The package and activity names are static, so every instance shares what the
 * last connected service reported. Callers must call authorize first and forward onActivityResult
 * to authorizeCallBack, because the request code that method checks is set by authorize.
 */
package com.alipay.android.shareassist.misc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.sina.sso.RemoteSSO;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class SsoHandler {

    /**
     * Evaluates to 32979. authorize stores it in mAuthActivityCode so authorizeCallBack can tell
     * this request's result from other results.
     */
    private static final int DEFAULT_AUTH_ACTIVITY_CODE = 32973 + 6;

    /**
     * Compared with each signature of the package that resolves the SSO activity, in the form
     * Signature.toCharsString returns; only an exact match lets the activity be launched.
     */
    private static final String WEIBO_SIGNATURE = "30820295308201fea00302010202044b4ef1bf300d06092a864886f70d010105050030818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c74643020170d3130303131343130323831355a180f32303630303130323130323831355a30818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c746430819f300d06092a864886f70d010101050003818d00308189028181009d367115bc206c86c237bb56c8e9033111889b5691f051b28d1aa8e42b66b7413657635b44786ea7e85d451a12a82a331fced99c48717922170b7fc9bc1040753c0d38b4cf2b22094b1df7c55705b0989441e75913a1a8bd2bc591aa729a1013c277c01c98cbec7da5ad7778b2fad62b85ac29ca28ced588638c98d6b7df5a130203010001300d06092a864886f70d0101050500038181000ad4b4c4dec800bd8fd2991adfd70676fce8ba9692ae50475f60ec468d1b758a665e961a3aedbece9fd4d7ce9295cd83f5f19dc441a065689d9820faedbb7c4a4c4635f5ba1293f6da4b72ed32fb8795f736a20c95cda776402099054fccefb4a1a558664ab8d637288feceba9508aa907fc1fe2b1ae5a0dec954ed831c0bea4";
    /**
     * Static and written by onServiceConnected. It stays empty until a service has answered, which
     * makes bindRemoteSSOService fall back to the com.sina.weibo package.
     */
    private static String ssoPackageName = "";
    private static String ssoActivityName = "";
    private final Activity mAuthActivity;
    private final WeiboAuthListener mAuthListener;
    /**
     * Zero until authorize runs, so a callback arriving before that only matches a request code of
     * 0.
     */
    private int mAuthActivityCode;
    private final String mAppKey;
    private final String mRedirecturl;

    public SsoHandler(Activity activity, String key, String redirectUrl, WeiboAuthListener listener) {
        mAuthActivity = activity;
        mAuthListener = listener;
        mAppKey = key;
        mRedirecturl = redirectUrl;
    }

    /**
     * 通过 SSO 登录授权，失败时回调 onSsoAuthFail。
     */
    public void authorize() {
        mAuthActivityCode = DEFAULT_AUTH_ACTIVITY_CODE;
        // Binding is asynchronous: true only means the connection was requested, and the outcome
        // of the sign-on itself is reported later through conn.
        boolean bound = bindRemoteSSOService(mAuthActivity);

        // Only a refused bind is reported here, for example when no installed package offers the
        // action.
        if (!bound) {
            mAuthListener.onSsoAuthFail();
        }
    }

    private boolean bindRemoteSSOService(Activity activity) {
        // 尚未从远程服务取得包名时，默认与 com.sina.weibo 通信。
        String packageName = TextUtils.isEmpty(ssoPackageName) ? "com.sina.weibo" : ssoPackageName;
        Context context = activity.getApplicationContext();
        // The action plus a fixed package targets one app. The first call binds com.sina.weibo;
        // later calls bind whatever package the service last reported.
        Intent intent = new Intent("com.sina.weibo.remotessoservice").setPackage(packageName);

        return context.bindService(intent, conn, Context.BIND_AUTO_CREATE);

    }

    /**
     * Assigned by the instance initializer below. This null initializer comes first in source
     * order, so the block's assignment wins; moving the block above this field would leave conn
     * null when authorize binds.
     */
    private ServiceConnection conn = null;

    {
        conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Called when the bound service goes away while still bound, and reported as an
                // SSO failure.
                mAuthListener.onSsoAuthFail();
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                com.sina.sso.RemoteSSO remoteSSOservice = com.sina.sso.RemoteSSO.Stub.asInterface(service);

                try {
                    // Both names are stored statically before launching, so startSingleSignOn and
                    // every later bind use them.
                    ssoPackageName = remoteSSOservice.getPackageName();
                    ssoActivityName = remoteSSOservice.getActivityName();
                } catch (RemoteException e1) {
                    return;
                }

                // Runs in the connection callback on the main thread. The empty permission array
                // means no scope extra is sent.
                boolean startSSO = startSingleSignOn(mAuthActivity, mAppKey, new String[] {}, mAuthActivityCode);

                if (!startSSO) {
                    mAuthListener.onSsoAuthFail();
                }

            }
        };
    }

    /**
     * Builds an explicit intent for the reported component with appKey and redirectUri extras, and
     * launches it only if its package passes the signature check. It unbinds the service after a
     * launch attempt and returns false when the check fails or no activity is found.
     */
    private boolean startSingleSignOn(Activity activity, String applicationId, String[] permissions, int activityCode) {
        boolean didSucceed = true;
        Intent intent = new Intent();

        intent.setClassName(ssoPackageName, ssoActivityName);

        intent.putExtra("appKey", applicationId);
        intent.putExtra("redirectUri", mRedirecturl);

        if (permissions.length > 0) {
            // Example: permissions {"a", "b"} become the scope "a,b".
            intent.putExtra("scope", TextUtils.join(",", permissions));
        }

        // validate Signature
        boolean intentValid = validateAppSignatureForIntent(activity, intent);

        if (!intentValid) {
            return false;
        }

        // launch the intent.
        try {
            activity.startActivityForResult(intent, activityCode);
        } catch (ActivityNotFoundException e) {
            didSucceed = false;
        }

        // Reached only after the signature check passes, whether or not the launch worked.
        activity.getApplication().unbindService(conn);

        return didSucceed;
    }

    private boolean validateAppSignatureForIntent(Activity activity, Intent intent) {
        // Resolves the explicit component to find which installed package would actually handle
        // it; null means no activity matches.
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);

        if (resolveInfo == null) {
            return false;
        }

        String packageName = resolveInfo.activityInfo.packageName;

        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName,
                PackageManager.GET_SIGNATURES);

            // Any one matching signature is enough; a package whose signatures all differ is
            // rejected.
            for (Signature signature : packageInfo.signatures) {
                if (WEIBO_SIGNATURE.equals(signature.toCharsString())) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return false;
    }

    /**
     * 处理 SSO 授权的回调。 在 Activity 的 onActivityResult 中需要调用当前方法。
     * 
     * 
     * @param requestCode 返回请求码。
     * @param resultCode 返回码。
     * @param data 授权结果信息。
     * 
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {

        // Results with other request codes are ignored, so the caller can forward every
        // onActivityResult here.
        if (requestCode == mAuthActivityCode) {
            if (resultCode == Activity.RESULT_OK) {

                String error = data.getStringExtra("error");

                if (error == null) {
                    error = data.getStringExtra("error_type");
                }

                if (error != null) {
                    // Both denial spellings count as a user cancellation rather than an error.
                    if (error.equals("access_denied") || error.equals("OAuthAccessDeniedException")) {
                        mAuthListener.onCancel();
                    } else {
                        String description = data.getStringExtra("error_description");

                        if (description != null) {
                            // Example: error "invalid_client" with description "bad key" becomes
                            // "invalid_client:bad key".
                            error = error + ":" + description;
                        }

                        // The code passed is resultCode, which is always RESULT_OK on this branch.
                        mAuthListener.onError(resultCode, error);
                    }

                } else {

                    //如果没有error 的话，走到这里来。
                    Bundle values = data.getExtras();
                    // With no error extra, every extra of the returned intent goes to onComplete.
                    mAuthListener.onComplete(values);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled result carrying data is treated as an error, with the code
                // defaulting to -1 when the error_code extra is missing; with no data it is a
                // plain cancel. Result codes other than OK and CANCELED produce no callback.
                if (data != null) {
                    mAuthListener.onError(data.getIntExtra("error_code", -1), data.getStringExtra("error"));
                } else {
                    mAuthListener.onCancel();
                }
            }
        }
    }
    
    @MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
    public interface SsoListener {
    }
}
