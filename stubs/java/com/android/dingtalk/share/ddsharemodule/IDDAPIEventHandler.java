// Stand-in for the DingTalk share SDK's receiver of DingTalk's replies.
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public interface IDDAPIEventHandler {
    void onResp(SendMessageToDD.Resp resp);
}
