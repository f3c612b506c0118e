// Stand-in for the multimedia SDK's image load callback.
package com.alipay.android.phone.mobilecommon.multimedia.graphics;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;

public interface APImageDownLoadCallback {
    void onSucc(APImageDownloadRsp rsp);

    void onProcess(String path, int percent);

    void onError(APImageDownloadRsp rsp, Exception e);
}
