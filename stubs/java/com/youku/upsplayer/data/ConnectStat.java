// Stand-in for the UPS client's account of a request: whether the server answered, its HTTP code,
// the error, the raw answer and the anti-theft fields of the request.
package com.youku.upsplayer.data;

import com.youku.upsplayer.module.UtAntiTheaftBean;

public class ConnectStat {
    public boolean connect_success;
    public int response_code;
    public String errMsg;
    public String rawUpsData;
    public UtAntiTheaftBean utMsg;
}
