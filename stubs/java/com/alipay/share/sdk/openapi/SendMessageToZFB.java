// Stand-in for the Alipay share SDK's message request; scene 0 sends to a friend, 1 to the
// timeline.
package com.alipay.share.sdk.openapi;

public class SendMessageToZFB {

    public static class Req extends BaseReq {
        public APMediaMessage message;
        public int scene;
    }
}
