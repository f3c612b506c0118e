// Stand-in for the location SDK's listener: a location, or the code of why none came.
package com.alipay.mobile.common.lbs;

public interface LBSLocationListener {

    void onLocationUpdate(LBSLocation location);

    void onLocationFailed(int errorCode);
}
