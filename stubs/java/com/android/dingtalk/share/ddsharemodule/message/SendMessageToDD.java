// Stand-in for the DingTalk share SDK's message request and DingTalk's reply (0 done, -2
// cancelled by the user).
package com.android.dingtalk.share.ddsharemodule.message;

public class SendMessageToDD {

    public static class Req {
        public DDMediaMessage mMediaMessage;
    }

    public static class Resp {
        public int mErrCode;
        public String mErrStr;
    }
}
