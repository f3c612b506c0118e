// Stand-in for the mobile framework's receiver description: a BroadcastReceiver that the framework
// registers on the app's local broadcasts for the message codes (actions) given.
package com.alipay.mobile.framework.msg;

import com.alipay.mobile.framework.MicroDescription;

public class BroadcastReceiverDescription extends MicroDescription<BroadcastReceiverDescription> {

    private String[] mMsgCode;

    public String[] getMsgCode() {
        return mMsgCode;
    }

    public void setMsgCode(String[] msgCode) {
        mMsgCode = msgCode;
    }
}
