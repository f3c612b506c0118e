/*
 * Receives the share SDK's response when control returns to this activity, turns it into a
 * ShareService listener call, and closes itself. onCreate and onNewIntent both pass the current
 * intent to a lazily created IAPApi, with this activity as the event handler; onReq does nothing.
 * onResp first writes a behaviour log through logResp, then looks up ShareService and its
 * ShareActionListener and finishes early if either is absent. Every path through onResp ends in
 * finish().
 */
package com.alipay.android.shareassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.shareassist.utils.CallBackUtils;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.service.ShareService;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;

import java.util.HashMap;
import java.util.Map;

@MpaasClassInfo(
  ExportJarName = "unknown",
  Level = "product",
  Product = ":android-phone-mobilecommon-share")
public class DefaultAlipayCallbackActivity extends Activity implements IAPAPIEventHandler {

	/**
	 * Read only when getIapApi first creates the api, so changing it later has no effect on an
	 * instance that already holds one.
	 */
	public static String APP_ID = "";
	private IAPApi mIapApi;

	/**
	 * Creates the api on first use and reuses that same object for every later intent.
	 */
	public IAPApi getIapApi() {
		if (mIapApi == null) {
			mIapApi = APAPIFactory.createZFBApi(this, APP_ID, false);
		}
		return mIapApi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		getIapApi().handleIntent(intent, this);
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls return this intent; handleIntent then processes
        // the new response with this activity as handler.
        setIntent(intent);
        getIapApi().handleIntent(intent, this);
    }
    
	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Logging comes before the service lookup, so the behaviour record is written even when no
		// listener exists and the activity just finishes.
		logResp(baseResp);
		
		//获取ShareService
		ShareService shareService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
				.getExtServiceByInterface(ShareService.class.getName());
		
		if (shareService == null) {
			finish();
			return;
		}

		ShareService.ShareActionListener listener = shareService.getShareActionListener();
		
		if (listener == null) {
			finish();
			return;
		}
		
		// errCode 0 is success, -2 maps to ShareException code 1001, and anything else to 1003
		// with code, message and transaction. logResp uses the same 1001/1003 codes; keep both in
		// step. The share type (1024, 2048 or 16384) leads the transaction that ContactApi made.
		int shareType = CallBackUtils.shareTypeOf(baseResp.transaction, 16384);
		if (baseResp.errCode == 0) {
			listener.onComplete(shareType);
		}
		else if (baseResp.errCode == -2) {
			listener.onException(shareType, 
					new ShareException("\u53d6\u6d88", 1001));
		}
		else {
			listener.onException(shareType, 
					new ShareException(
							"error code = "
							+ baseResp.errCode
							+ ", error message = "
							+ baseResp.errStr
							+ ", transaction = "
							+ baseResp.transaction,
							1003
							));
		}

		finish();

	}

	private void logResp(BaseResp baseResp) {
		// Success records Share_Success with an empty extra map. Every failure records
		// Share_Failure plus an error code and a fixed message, split on errCode the same way as
		// onResp.
		Behavor behavor = new Behavor();
		behavor.setParam1("alp");
		behavor.setBehaviourPro(BizType.SHARE.getDesc());
		Map<String, String> extraParams = new HashMap<String, String>();
		behavor.setExtParam(extraParams);
		if(baseResp.errCode == 0){
			behavor.setSeedID("Share_Success");
		} else if (baseResp.errCode == -2) {
			behavor.setSeedID("Share_Failure");
			extraParams.put("errorCode", "1001");
			extraParams.put("errorMsg", "\u7528\u6237\u53d6\u6d88");
		} else {
			behavor.setSeedID("Share_Failure");
			extraParams.put("errorCode", "1003");
			extraParams.put("errorMsg", "\u672a\u77e5\u9519\u8bef");
		}
		LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
	}
}
