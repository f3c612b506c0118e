// Stand-in for the Alipay app's share SDK, written from its callers. "Installed" means the Alipay
// app's package is on the device; sendReq starts an intent into that package carrying the request
// (extra "request"), the app id and the caller's package; the Alipay app replies by starting
// <caller package>.zfbshare.ZFBShareEntryActivity with "errCode", "errStr" and "transaction",
// which handleIntent reads back.
package com.alipay.share.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class APAPIFactory {

    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String ACTION_SHARE = "com.alipay.share.sdk.SHARE";

    public static IAPApi createZFBApi(final Context context, final String appId, boolean checkSignature) {
        return new IAPApi() {
            @Override
            public boolean isZFBAppInstalled() {
                return alipay() != null;
            }

            /** Sharing to friends works from the app's first version on. */
            @Override
            public boolean isZFBSupportAPI() {
                return getZFBVersionCode() >= 1;
            }

            @Override
            public int getZFBVersionCode() {
                PackageInfo info = alipay();
                return info == null ? 0 : info.versionCode;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isZFBAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent(ACTION_SHARE).setPackage(ALIPAY_PACKAGE)
                        .putExtra("request", req)
                        .putExtra("appId", appId)
                        .putExtra("callerPackage", context.getPackageName());
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                resp.errStr = intent.getStringExtra("errStr");
                resp.transaction = intent.getStringExtra("transaction");
                handler.onResp(resp);
                return true;
            }

            private PackageInfo alipay() {
                try {
                    return context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }
        };
    }
}
