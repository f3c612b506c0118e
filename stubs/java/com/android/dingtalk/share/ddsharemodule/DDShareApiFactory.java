// Stand-in for the DingTalk share SDK, written from its callers. "Installed" means DingTalk's
// package is on the device; sendReq starts an intent into that package carrying the message
// (extra "message"), the app id and the caller's package; DingTalk replies by starting
// <caller package>.ddshare.DDShareActivity with "errCode" and "errStr", which handleIntent
// reads back.
package com.android.dingtalk.share.ddsharemodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public class DDShareApiFactory {

    public static final String DINGTALK_PACKAGE = "com.alibaba.android.rimet";
    public static final String ACTION_SHARE = "com.android.dingtalk.share.SHARE";

    public static IDDShareApi createDDShareApi(final Context context, final String appId, boolean checkSignature) {
        return new IDDShareApi() {
            @Override
            public boolean isDDAppInstalled() {
                return dingTalk() != null;
            }

            /** Sharing works from DingTalk's first version on. */
            @Override
            public boolean isDDSupportAPI() {
                PackageInfo info = dingTalk();
                return info != null && info.versionCode >= 1;
            }

            @Override
            public boolean sendReq(SendMessageToDD.Req req) {
                if (!isDDAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent(ACTION_SHARE).setPackage(DINGTALK_PACKAGE)
                        .putExtra("message", req.mMediaMessage)
                        .putExtra("appId", appId)
                        .putExtra("callerPackage", context.getPackageName());
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                SendMessageToDD.Resp resp = new SendMessageToDD.Resp();
                resp.mErrCode = intent.getIntExtra("errCode", 0);
                resp.mErrStr = intent.getStringExtra("errStr");
                handler.onResp(resp);
                return true;
            }

            private PackageInfo dingTalk() {
                try {
                    return context.getPackageManager().getPackageInfo(DINGTALK_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }
        };
    }
}
