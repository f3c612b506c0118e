// Stand-in for the framework's interface of the location implementation that the location manager
// proxy loads (com.alipay.mobilelbs.biz.core.deprecated.LBSLocationProxyInner).
package com.alipay.mobile.framework.service;

import android.content.Context;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;

public interface LBSLocationProxyInterface {

    void setSdkLocationFailedisFromAPP(boolean fromApp);

    void doRequestLocationUpdates(Context context, boolean hasGpsEnabled, LBSLocationListener listener, long miniInterval,
            long overTime, boolean needAddress, String bizType, boolean needSpeed, String isForH5, boolean wifiscan);

    void removeUpdates(Context context, LBSLocationListener listener);

    LBSLocation getLastKnownLocation(Context context);

    void requestLocationUpdatesContinuous(Context context, boolean gpsEnable, long minTime, float minDistance,
            LBSLocationListener listener, String bizType, boolean needSpeed, String isForH5);

    void removeUpdatesContinuous(Context context, LBSLocationListener listener);

    boolean isEnable();

    void setEnable(boolean enable);
}
