/*
 * Shares text through the device's default SMS app, using an ACTION_SEND intent, from a
 * process-wide singleton. The private constructor, reached only through getInstance, registers two
 * receivers on the application context, one for the send action and one for the delivered action.
 * share forwards to sendSmsBySystemUI, which joins the content and URL into one message. It then
 * finds the default SMS package by reflection, launches that app through the framework, logs a
 * behaviour record, and reports success to the given listener once the activity starts.
 * MyServiceReceiver turns a send broadcast into a result on mShareActionListener, when that field
 * is set.
 */
package com.alipay.android.shareassist.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.android.shareassist.utils.LoggerUtils;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.framework.service.ShareService;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class SmsApi {

    /**
     * The receivers match these exact strings, so any broadcast meant for them must use the same
     * values.
     */
    private static final String SMS_SEND_ACTION = "com.mpaas.share.SMS_SEND_ACTON";
    private static final String SMS_DELIVERED_ACTION = "com.mpaas.share.SMS_DELIVERED_ACTION";

    private static SmsApi sInstance;

    private BroadcastReceiver mSendReceiver;//监听短信发送广播
    private BroadcastReceiver mDeliveredReceiver;//监听短信投递广播

    private ShareService.ShareActionListener mShareActionListener;

    /**
     * Being synchronized makes concurrent first calls create one instance, so the receivers are
     * registered only once.
     */
    public static synchronized SmsApi getInstance() {
        if (null == sInstance) {
            sInstance = new SmsApi();
        }
        return sInstance;
    }

    /**
     * Building an instance registers the receivers at once.
     */
    private SmsApi() {
        register();
    }

    /**
     * 通过系统短信界面分享。
     *
     * @param context
     * @param smsSendMicroApplication
     * @param shareContent
     * @param shareActionListener
     */
    public void share(Context context, MicroApplication smsSendMicroApplication, ShareContent shareContent, ShareService.ShareActionListener shareActionListener, String bizType, boolean isUseSystemUI) {

        // Always goes through the system SMS screen, whatever the value of isUseSystemUI.
        sendSmsBySystemUI(context, smsSendMicroApplication, shareContent, shareActionListener, bizType);

    }

    /**
     * 调用系统分享UI
     *
     * @param context
     * @param smsSendMicroApplication
     * @param shareContent
     * @param shareActionListener
     */
    private void sendSmsBySystemUI(Context context, MicroApplication smsSendMicroApplication, ShareContent shareContent, ShareService.ShareActionListener shareActionListener, String bizType) {

        //打点
        LoggerUtils.shareLog(2, bizType);


        // 调用系统短信收发界面
        Uri uri = Uri.parse("mms://");
        Intent intent = new Intent(Intent.ACTION_SEND, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // For example, content "Hi" and URL "u" give "Hi u". A URL alone gives " u" with a leading
        // space. If both are null the message is empty and the method returns.
        String msg = "";

        if (shareContent.getContent() != null) {
            msg += shareContent.getContent();
        }
        if (shareContent.getUrl() != null) {
            msg += " ";
            msg += shareContent.getUrl();
        }
        // An empty message returns without calling the listener.
        if (TextUtils.isEmpty(msg)) {//如果内容为空，不做分享
            LoggerFactory.getTraceLogger().info("share", "msg is empty!");
            return;
        }

        /**
         * Telephony.Sms 是android4.4 以下版本没有的，取不到时回退到默认短信包名。
         */
        String defaultsms;
        try {
            // Calls Telephony.Sms.getDefaultSmsPackage(Context) by reflection, so the code still
            // loads on platforms without that class.
            final Class<?> aClass = Class.forName("android.provider.Telephony$Sms");
            Method declaredMethod = aClass.getDeclaredMethod("getDefaultSmsPackage", Context.class);
            defaultsms = (String) declaredMethod.invoke(null, context);
        } catch (Throwable e) {
            // Any failure, including a missing class or method, falls back to this package name.
            defaultsms = "com.android.mms";
        }
        // If reflection returned null there is no default app; setPackage(null) then removes the
        // package restriction.
        intent.setPackage(defaultsms);
        // The text is set under both EXTRA_TEXT and "sms_body", so SMS apps that read either key
        // get the message.
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.putExtra("sms_body", msg);
        // setType clears the data URI set in the constructor, so the intent resolves by type and
        // package only.
        intent.setType("text/plain");

        final Behavor behavor = new Behavor();
        behavor.setParam1("sms");
        behavor.setParam2(shareContent.getContentType());
        behavor.setBehaviourPro(BizType.SHARE.getDesc());
        final Map<String, String> extraParams = new HashMap<String, String>();
        behavor.setExtParam(extraParams);
        try {
            PackageManager packageManager = context.getPackageManager();
            // If no activity can handle the intent, the method returns with no log and no listener
            // call.
            if (intent.resolveActivity(packageManager) == null) {
                return;
            }
            // Success is logged and reported as soon as the activity starts, before any message is
            // actually sent.
            LauncherApplicationAgent.getInstance().getMicroApplicationContext().startExtActivity(smsSendMicroApplication, intent);
            behavor.setSeedID("Share_Success");
            LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
            if (null != shareActionListener) {
                shareActionListener.onComplete(2);
            }
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; it is logged as a failure with 1003, and
            // the listener is not called.
            behavor.setSeedID("Share_Failure");
            extraParams.put("errorCode", "1003");
            extraParams.put("errorMsg","未知错误");
            LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
        }

    }


    /**
     * Registers each action with its own MyServiceReceiver on the application context, so the
     * receivers are not tied to any activity's lifetime.
     */
    private void register() {
        // register the sms broadcast receiver
        IntentFilter filter;
        filter = new IntentFilter(SMS_SEND_ACTION);
        mSendReceiver = new MyServiceReceiver();

        LauncherApplicationAgent.getInstance().getApplicationContext().registerReceiver(mSendReceiver, filter);

        filter = new IntentFilter(SMS_DELIVERED_ACTION);
        mDeliveredReceiver = new MyServiceReceiver();
        LauncherApplicationAgent.getInstance().getApplicationContext().registerReceiver(mDeliveredReceiver, filter);
    }

    /**
     * Unregisters only when both receivers exist.
     */
    private void unregister() {
        if (mSendReceiver != null && mDeliveredReceiver != null) {
            LauncherApplicationAgent.getInstance().getApplicationContext().unregisterReceiver(mSendReceiver);
            LauncherApplicationAgent.getInstance().getApplicationContext().unregisterReceiver(mDeliveredReceiver);
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
    public class MyServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                // The result code travels with the broadcast; only Activity.RESULT_OK counts as a
                // successful send.
                int resultCode = getResultCode();

                // Delivered broadcasts reach this receiver too but match no branch, so they are
                // ignored.
                if (SMS_SEND_ACTION.equals(action)) {
                    if (resultCode != Activity.RESULT_OK) {
                        if (mShareActionListener != null) {
                            // Any other code becomes a ShareException with code 1003; a result
                            // code of 1, for example, gives the message "sms error code = 1".
                            mShareActionListener.onException(2, new ShareException("sms error code = " + resultCode, 1003));
                        }
                    } else {
                        if (mShareActionListener != null) {
                            mShareActionListener.onComplete(2);
                        }
                    }
                }

            } catch (Exception e) {
                // Exceptions are swallowed, so a failing listener does not escape onReceive.
                e.getStackTrace();
            }

        }

    }
}
