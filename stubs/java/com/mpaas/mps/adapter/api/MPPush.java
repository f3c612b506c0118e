// Stand-in for the push SDK's entry points and its server, written from this app's callers. There
// is no push server here: init makes a device id once (kept in preferences) and hands it to the
// app's push service; bind records user <-> token; deliverMessage and deliverThirdToken hand a
// message or a third-party token to the app's push service the same way. The service is started as
// the system would; under Robolectric a started service is not run by itself: run it with
// Robolectric.buildService(ServiceClass, startedIntent).create().startCommand(0, 1).
package com.mpaas.mps.adapter.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.pushsdk.content.AliPushRcvService;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import alipay.yunpushcore.rpc.ResultPbPB;

public class MPPush {

    private static final String TAG = "MPPush";

    // the push server's bindings: token -> user id
    private static final Map<String, String> sBindings = new ConcurrentHashMap<>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
    }

    /** Makes the device id once and hands it to the app's push service. */
    public static void init(Context context) {
        sBindings.clear();
        SharedPreferences prefs = prefs(context);
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", deviceId).apply();
        }
        startPushService(context, new Intent(AliPushRcvService.ACTION_DEVICE_ID)
                .putExtra(AliPushRcvService.EXTRA_DEVICE_ID, deviceId));
    }

    /** Binds the user to the device token on the push server; fails without a token or user. */
    public static ResultPbPB bind(Context context, String userId, String token) {
        ResultPbPB result = new ResultPbPB();
        if (TextUtils.isEmpty(token)) {
            result.message = "token is empty";
        } else if (TextUtils.isEmpty(userId)) {
            result.message = "userId is empty";
        } else {
            sBindings.put(token, userId);
            result.success = true;
            result.message = "bound";
        }
        return result;
    }

    /** The user bound to the token, or null. */
    public static String getBoundUser(String token) {
        return token == null ? null : sBindings.get(token);
    }

    /** Delivers a message (body JSON {action, title, content, url}); returns the started intent, or null. */
    public static Intent deliverMessage(Context context, String body) {
        return startPushService(context, new Intent(AliPushRcvService.ACTION_MESSAGE)
                .putExtra(AliPushRcvService.EXTRA_BODY, body)
                .putExtra(AliPushRcvService.EXTRA_REAL_TIME, true));
    }

    /** Delivers a third-party channel token; returns the started intent, or null. */
    public static Intent deliverThirdToken(Context context, String token, int platform) {
        return startPushService(context, new Intent(AliPushRcvService.ACTION_THIRD_TOKEN)
                .putExtra(AliPushRcvService.EXTRA_TOKEN, token)
                .putExtra(AliPushRcvService.EXTRA_PLATFORM, platform));
    }

    // Starts the app's service that declares the intent's action, as an explicit intent.
    private static Intent startPushService(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            Log.e(TAG, "no push service declared for " + intent.getAction());
            return null;
        }
        intent.setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name));
        context.startService(intent);
        return intent;
    }
}
