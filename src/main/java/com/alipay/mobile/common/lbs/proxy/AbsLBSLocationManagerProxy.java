/*
 * A request registers a listener with its options, and removeUpdates or removeUpdatesContinuous
 * takes the same context and listener. requestOnceLocation and requestContinueLocation gather
 * every option into one call, while each overload fixes a subset of them. isEnable and setEnable
 * hold a single switch, and getLastKnownLocation returns a location directly instead of through a
 * listener.
 */
package com.alipay.mobile.common.lbs.proxy;

import android.content.Context;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.common.lbs.LBSLocationRequest;

/**
 * The requests a location manager proxy offers: single requests (each answered once through the
 * listener), continuous ones, the last known location and the on/off switch.
 */
public abstract class AbsLBSLocationManagerProxy {

    public abstract void requestLocationUpdates(LBSLocationListener locationListener, boolean isNeedAddress, long timeout, Context context);

    public abstract void requestLocationUpdates(LBSLocationListener locationListener, boolean isNeedAddress, Context context);

    public abstract void requestLocationUpdates(Context context, LBSLocationListener locationListener);

    /**
     * These overloads differ only in argument order: (Context, long, listener) here and (Context,
     * listener, long) below are different methods, so swapping the arguments calls the other one.
     */
    public abstract void requestLocationUpdates(Context context, long timeout, LBSLocationListener locationListener);

    public abstract void requestLocationUpdates(Context context, LBSLocationListener locationListener, long overtime);

    /**
     * In the same way, a boolean after the listener is isAmapApp, and a boolean before it, on the
     * next line, is hasGpsEnabled.
     */
    public abstract void requestLocationUpdates(Context context, LBSLocationListener locationListener, boolean isAmapApp);

    public abstract void requestLocationUpdates(Context context, boolean hasGpsEnabled, LBSLocationListener locationListener);

    public abstract void doRequestLocationUpdates(Context context, boolean hasGpsEnabled, LBSLocationListener locationListener, long miniInterval, long overtTime, boolean needAddress, String bizType);

    /**
     * Each overload adds to the one above it: needSpeed and the String isForH5 here, then wifiscan
     * below.
     */
    public abstract void doRequestLocationUpdates(Context context, boolean hasGpsEnabled, LBSLocationListener locationListener, long miniInterval, long overtTime, boolean needAddress, String bizType, boolean needSpeed, String isForH5);

    public abstract void doRequestLocationUpdates(Context context, boolean hasGpsEnabled, LBSLocationListener locationListener, long miniInterval, long overTime,
            boolean needAddress, String bizType, boolean needSpeed, String isForH5, boolean wifiscan);

    public abstract void removeUpdates(Context context, LBSLocationListener locationListener);

    public abstract LBSLocation getLastKnownLocation(Context context);

    /**
     * The overloads below add bizType alone, or bizType with needSpeed and isForH5, to these five
     * arguments.
     */
    public abstract void requestLocationUpdatesContinuous(Context context, boolean gpsEnable, long minTime, float minDistance, LBSLocationListener l);

    public abstract void requestLocationUpdatesContinuous(Context context, boolean gpsEnable, long minTime, float minDistance, LBSLocationListener l, String bizType, boolean needSpeed, String isForH5);

    public abstract void requestLocationUpdatesContinuous(Context context, boolean gpsEnable, long minTime, float minDistance, LBSLocationListener l, String bizType);

    public abstract void removeUpdatesContinuous(Context context, LBSLocationListener l);

    public abstract boolean isEnable();

    public abstract void setEnable(boolean b);

    public abstract void requestOnceLocation(Context hostContext, LBSLocationListener listener, String bizType, String isForH5, long miniInterval,
            long overTime, boolean needAddress, boolean needSpeed, boolean gpsEnable, boolean wifiScan, boolean locationFromAmapApp);

    /**
     * Unlike the one-argument form, this one also takes an LBSLocationRequest.
     */
    public abstract LBSLocation getLastKnownLocation(Context hostContext, LBSLocationRequest request);

    public abstract void requestContinueLocation(Context hostContext, LBSLocationListener listener, String bizType, String isForH5, long minTime,
            float minDistance, boolean gpsEnable, boolean needSpeed);
}
