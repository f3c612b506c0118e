/*
 * DingTalk launches this screen with its reply. onCreate hands the intent to the share API, which
 * delivers the parsed reply to onResp, and the activity finishes at once because it shows nothing.
 */
package com.galdarix.smart.manufacture.ddshare;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.android.shareassist.api.DingDingApi;
import com.alipay.android.shareassist.utils.CallBackUtils;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

/** The entry DingTalk calls back into with its reply to a share (4096), which it reports. */
public class DDShareActivity extends Activity implements IDDAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is passed as the event handler, which is how the reply reaches onResp.
        DDShareApiFactory.createDDShareApi(this, DingDingApi.mAppid, true).handleIntent(getIntent(), this);
        finish();
    }

    /** 0 done, -2 cancelled (1001), anything else failed (1003). */
    @Override
    public void onResp(SendMessageToDD.Resp resp) {
        // Each reply reports exactly once under 4096, either as success or as an exception, never
        // both.
        if (resp.mErrCode == 0) {
            CallBackUtils.onSuccess(4096);
        } else {
            CallBackUtils.onException(4096, resp.mErrCode == -2 ? 1001 : 1003);
        }
    }
}
