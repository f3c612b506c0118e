// Stand-in for the Laiwang share SDK's message (see openapi.LWAPIFactory).
package com.laiwang.sdk.message;

public interface IILWMessage {
    void setAppkey(String appkey);

    void setMessageActiviy(String activity);
}
