// Stand-in for the push SDK's receiving service, written from this app's subclass
// (RecvMsgIntentService). It reads the intents the push stand-in (MPPush) starts it with and calls
// the matching hook. The real SDK would also draw a default notification when
// useDefaultNotification answers true; this stand-in draws none (it only logs).
package com.alipay.pushsdk.content;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alipay.pushsdk.data.BDataBean;

public class AliPushRcvService extends Service {

    /** Intent actions the app's subclass must declare in its service intent-filter. */
    public static final String ACTION_DEVICE_ID = "pushsdk.action.DEVICE_ID";
    public static final String ACTION_MESSAGE = "pushsdk.action.MESSAGE";
    public static final String ACTION_THIRD_TOKEN = "pushsdk.action.THIRD_TOKEN";

    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_BODY = "body";
    public static final String EXTRA_EXT_INFO = "extInfo";
    public static final String EXTRA_REAL_TIME = "realTime";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_PLATFORM = "platform";

    private static final String TAG = "AliPushRcvService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_DEVICE_ID.equals(action)) {
            handleActionId(intent.getStringExtra(EXTRA_DEVICE_ID));
        } else if (ACTION_MESSAGE.equals(action)) {
            String body = intent.getStringExtra(EXTRA_BODY);
            BDataBean bean = BDataBean.create(body);
            String title = bean != null ? bean.getTitle() : null;
            String content = bean != null ? bean.getContent() : body;
            if (useDefaultNotification(title, content)) {
                Log.i(TAG, "default notification (not drawn by this stand-in): " + title + " / " + content);
            }
            handleActionReceived(body, intent.getStringExtra(EXTRA_EXT_INFO), intent.getBooleanExtra(EXTRA_REAL_TIME, true));
        } else if (ACTION_THIRD_TOKEN.equals(action)) {
            handleActionThirdId(intent.getStringExtra(EXTRA_TOKEN), intent.getIntExtra(EXTRA_PLATFORM, 0));
        } else {
            Log.w(TAG, "unknown push intent: " + intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Whether the SDK should show its own notification for a message. */
    protected boolean useDefaultNotification(String title, String body) {
        return false;
    }

    /** A push message arrived; body is the message JSON. */
    protected void handleActionReceived(String body, String extInfo, boolean isRealTime) {
    }

    /** The device's push id (made once by MPPush.init). */
    protected void handleActionId(String actionId) {
    }

    /** A third-party channel token arrived. */
    protected void handleActionThirdId(String thirdToken, int platform) {
    }
}
