// Stand-in for the Alipay share SDK's request to the Alipay app.
package com.alipay.share.sdk.openapi;

import java.io.Serializable;

public abstract class BaseReq implements Serializable {
    public String transaction;
}
