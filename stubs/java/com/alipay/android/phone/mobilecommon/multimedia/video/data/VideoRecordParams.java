// Stand-in for the multimedia SDK's recording parameters, written from its callers.
package com.alipay.android.phone.mobilecommon.multimedia.video.data;

public class VideoRecordParams {
    /** 0 SD, 1 HD, 2 FHD. */
    public int recordResolution;
}
