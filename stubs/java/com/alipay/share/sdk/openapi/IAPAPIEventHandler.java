// Stand-in for the Alipay share SDK's receiver of the Alipay app's requests and replies.
package com.alipay.share.sdk.openapi;

public interface IAPAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
