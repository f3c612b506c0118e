// Stand-in for the Alipay share SDK's reply of the Alipay app: 0 done, -2 cancelled by the user.
package com.alipay.share.sdk.openapi;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
