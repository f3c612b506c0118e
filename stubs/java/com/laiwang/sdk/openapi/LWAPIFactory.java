// Stand-in for the Laiwang share SDK, written from its callers. "Installed" means Laiwang's
// package is on the device; transactData starts an intent into that package carrying the
// message's fields as extras, with the app token, the SDK version and the caller's package.
// Laiwang makes no reply.
package com.laiwang.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.laiwang.sdk.message.IILWMessage;

public class LWAPIFactory {

    public static final String LAIWANG_PACKAGE = "com.alibaba.android.babylon";
    public static final String ACTION_SHARE = "com.laiwang.sdk.SHARE";

    public static ILWAPI createLWAPI(final Context context, final String token, String secret, final int sdkVersion,
                                     String packageName, final String appName) {
        return new ILWAPI() {
            @Override
            public void registCallback(IILaiwangApiCallback callback) {
            }

            @Override
            public boolean isLWAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(LAIWANG_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean transactData(Context from, IILWMessage message, int requestCode) {
                if (!isLWAppInstalled()) {
                    return false;
                }
                Intent intent = ((Message) message).intent.setPackage(LAIWANG_PACKAGE)
                        .putExtra("token", token)
                        .putExtra("sdkVersion", sdkVersion)
                        .putExtra("appName", appName)
                        .putExtra("requestCode", requestCode)
                        .putExtra("callerPackage", from.getPackageName());
                if (!(from instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                from.startActivity(intent);
                return true;
            }
        };
    }

    /** A message to a friend ("SMS") or to the timeline ("DYNAMIC2"). */
    public static IILWMessage createComMessage(String title, String text, String url, String thumbPicLocalPath,
                                               String thumbPicUrl, String sourceName, String sourceType) {
        Message message = new Message();
        message.intent.putExtra("title", title).putExtra("text", text).putExtra("url", url)
                .putExtra("thumbPicLocalPath", thumbPicLocalPath).putExtra("thumbPicUrl", thumbPicUrl)
                .putExtra("sourceName", sourceName).putExtra("sourceType", sourceType);
        return message;
    }

    private static class Message implements IILWMessage {
        final Intent intent = new Intent(ACTION_SHARE);

        @Override
        public void setAppkey(String appkey) {
            intent.putExtra("appkey", appkey);
        }

        @Override
        public void setMessageActiviy(String activity) {
            intent.putExtra("messageActivity", activity);
        }
    }
}
