// Stand-in for the multimedia SDK's answer of a recording step, written from its callers.
package com.alipay.android.phone.mobilecommon.multimedia.video.data;

import android.hardware.Camera;

public class APVideoRecordRsp {
    /** 0 success; errors: 1 the camera cannot be opened, 100 the push cannot connect. */
    public int mRspCode;
    /** The camera in use. */
    public Camera mCamera;

    public APVideoRecordRsp(int code, Camera camera) {
        mRspCode = code;
        mCamera = camera;
    }
}
