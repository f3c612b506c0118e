// Stand-in for the DingTalk share SDK's Alipay card object.
package com.android.dingtalk.share.ddsharemodule.message;

public class DDZhiFuBaoMesseage implements DDMediaMessage.IMediaObject {
    public String mUrl;
}
