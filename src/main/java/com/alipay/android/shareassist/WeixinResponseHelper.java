/*
 * Handles the reply the WeChat app sends back to a callback activity. receive builds and registers
 * the IWXAPI once per helper, then hands it the activity's intent. Each response goes to
 * handleShare and then closes the activity. handleShare sends sign-in replies to the avatar
 * lookup, and logs every other reply through logShare before reporting it to the ShareService
 * listener. APP_ID is static and is read only when the API is first built, so it must be set
 * before the first receive.
 */
package com.alipay.android.shareassist;

import android.app.Activity;
import android.util.Log;

import com.alipay.android.shareassist.utils.CallBackUtils;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.service.ShareService;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信分享
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class WeixinResponseHelper {

    /**
     * Read only when mApi is null, so a later change does not reach a helper whose API already
     * exists.
     */
    public static String APP_ID = "";

    /**
     * Null until the first receive, then kept and reused for every later intent this helper
     * handles.
     */
    private IWXAPI mApi;

    /**
     * @param activity 当前页面，处理完回调后关闭
     */
    public void receive(final Activity activity) {
        // The API is created and registered once; later calls reuse it, together with the context
        // of the activity that first created it.
        if (mApi == null) {
            mApi = WXAPIFactory.createWXAPI(activity, APP_ID, false);
            mApi.registerApp(APP_ID);
        }
        // The anonymous handler captures this activity, so each call finishes the page whose
        // intent it handled.
        mApi.handleIntent(activity.getIntent(), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                // Requests from WeChat are only traced; unlike responses, they do not finish the
                // activity.
                Log.d("WXEntryActivity", "onReq");
            }

            @Override
            public void onResp(BaseResp baseResp) {
                if (baseResp != null) {
                    handleShare(baseResp);
                }
                // Runs for every response, including a null one, so the page never stays open
                // after a reply.
                activity.finish();
            }
        });
    }

    private void handleShare(BaseResp resp) {
        // The service is looked up by interface name on each reply and may be null; both branches
        // below check it before use.
        ShareService service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .getExtServiceByInterface(ShareService.class.getName());
        // A sign-in reply (ShareService.AuthWeixin) is no share: its code, null when the user
        // refused, fetches the user's avatar for the service's picture listener.
        if (resp instanceof SendAuth.Resp) {
            if (service != null) {
                service.getWeixinUserPic(((SendAuth.Resp) resp).code);
            }
            // Returning here keeps sign-in replies out of the share log and away from the share
            // listener.
            return;
        }
        // Logging runs before the listener lookup, so the event is recorded even when no
        // ShareService or listener is available.
        logShare(resp);
        if (service == null) {
            return;
        }
        ShareService.ShareActionListener listener = service.getShareActionListener();
        if (listener == null) {
            return;
        }
        // Every outcome is reported under the share's type (8 session, 16 timeline), which leads the
        // transaction that WeixinApi made. The codes are 1002 for auth denied, 1001 for cancel and
        // 1003 for anything else but ERR_OK, matching those logged in logShare.
        int shareType = CallBackUtils.shareTypeOf(resp.transaction, 8);
        // For example, ERR_USER_CANCEL gives onException(shareType, code 1001), and ERR_OK is the
        // only case that calls onComplete.
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                listener.onException(shareType,new ShareException("认证异常", 1002));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                listener.onException(shareType, new ShareException("取消",1001));
                break;
            case BaseResp.ErrCode.ERR_OK:
                listener.onComplete(shareType);
                break;
            default:
                listener.onException(shareType,new ShareException("分享异常",1003));
                break;
        }
    }

    /**
     * Builds one behaviour event tagged "weixin" under the SHARE business type. Only ERR_OK yields
     * Share_Success and carries no extra params. Every other code yields Share_Failure with an
     * errorCode and errorMsg pair.
     */
    private void logShare(BaseResp resp) {
        Behavor behavor = new Behavor();
        behavor.setParam1("weixin");
        behavor.setBehaviourPro(BizType.SHARE.getDesc());
        Map<String, String> params = new HashMap<String, String>();
        behavor.setExtParam(params);
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                behavor.setSeedID("Share_Failure");
                params.put("errorCode", "1002");
                params.put("errorMsg", "鉴权失败");
                LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                behavor.setSeedID("Share_Failure");
                params.put("errorCode", "1001");
                params.put("errorMsg", "取消分享");
                LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
                break;
            case BaseResp.ErrCode.ERR_OK:
                behavor.setSeedID("Share_Success");
                LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
                break;
            default:
                behavor.setSeedID("Share_Failure");
                params.put("errorCode", "1003");
                params.put("errorMsg", "未知错误");
                LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
                break;
        }
    }
}
