/*
 * Receives callbacks from the mPaaS push SDK. Each incoming message is shown as a notification.
 * When the device id arrives, it is stored and the device is bound to the signed-in user. The
 * third-party channel token is broadcast within the app and kept, and these values stay in static
 * fields that other code can read.
 */
package com.galdarix.smart.manufacture.service;

import alipay.yunpushcore.rpc.ResultPbPB;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.pushsdk.content.AliPushRcvService;
import com.alipay.pushsdk.data.BDataBean;
import com.alipay.pushsdk.push.PushAppInfo;
import com.galdarix.smart.manufacture.entity.LoginUser;
import com.galdarix.smart.manufacture.helper.NotificationHelper;
import com.galdarix.smart.manufacture.manager.LoginUserManager;
import com.galdarix.smart.manufacture.utils.LogUtil;
import com.mpaas.mps.adapter.api.MPPush;

/**
 * 负责接收推送消息
 */
public class RecvMsgIntentService extends AliPushRcvService {

    /**
     * Stay "" and 0 until handleActionId and handleActionThirdId run. Because they are static,
     * they outlive the service instance.
     */
    public static String adToken = "";
    public static String thirdToken = "";
    public static  int platform = 0;

    /**
     * 是否使用默认通知
     *
     * @param title 消息标题
     * @param body  消息内容
     */
    @Override
    protected boolean useDefaultNotification(String title, String body) {
        // True for every title and body, so the SDK's default notification is always requested.
        return true;
    }

    /**
     * 将收到的消息内容解析为BDataBean
     */
    @Override
    protected void handleActionReceived(String body, String extInfo, boolean isRealTime) {

        //将业务详情解析为自定义的格式
        NotificationHelper.show(this, BDataBean.create(body));
    }

    /**
     * 收到设备唯一Id后绑定推送
     *
     * @param actionId 当前Device的唯一标识
     */
    @Override
    protected void handleActionId(String actionId) {
        adToken = actionId;
        PushAppInfo pushAppInfo = new PushAppInfo(getApplicationContext());
        // The app token is set to the same device id that is stored in adToken.
        pushAppInfo.setAppToken(adToken);

        // Binds the signed-in user; without one, the login binds the device.
        LoginUser loginUser = LoginUserManager.getInstance().currentUser();
        if (loginUser != null) {
            // Binds using the user's login name; the SDK's result message is only logged, and the
            // flow does not depend on it.
            ResultPbPB resultBean = MPPush.bind(getApplicationContext(), loginUser.getLoginName(), adToken);
            LogUtil.e("push-test MPPush.bind : " + resultBean.message);
        }
    }

    /**
     * 收到第三方通道Token后广播并保存
     *
     * @param thirdToken 第三方绑定Token
     * @param platform Push通道厂商
     */
    @Override
    protected void handleActionThirdId(String thirdToken, int platform) {

        // A local broadcast, so only receivers in this process see it. They must listen for
        // "tt-action" and read the extra under the exact key "intent :".
        Intent intent = new Intent("tt-action");
        String tokenInfo = "third token:="+thirdToken+"channel"+platform;
        intent.putExtra("intent :",tokenInfo);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // The parameters shadow the static fields, so the "this." prefix is what makes these lines
        // write the statics rather than assign each parameter to itself.
        this.thirdToken = thirdToken;
        this.platform = platform;
    }
}
