// Stand-in for the multimedia SDK's camera parameters of SightCameraView, written from its callers.
package com.alipay.android.phone.mobilecommon.multimedia.video.data;

public class CameraParams {
    public boolean bZoomEnable;
    /** 1: live push. */
    public int recordType;
    public boolean mLandscapeVideo;
    public boolean autoFucus;
    private boolean defaultCameraFront;
    private boolean beauty;

    public void setDefaultCameraFront(boolean front) {
        defaultCameraFront = front;
    }

    public boolean isDefaultCameraFront() {
        return defaultCameraFront;
    }

    /** There is no beauty filter here (see SightCameraView). */
    public void enableBeauty(boolean enable) {
        beauty = enable;
    }
}
