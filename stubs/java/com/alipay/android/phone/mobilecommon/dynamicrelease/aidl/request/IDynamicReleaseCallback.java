// Stand-in for the dynamic-release (hot-patch) service's callback interface (an AIDL interface in
// the framework, which is absent here): how the download of a released resource goes.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

public interface IDynamicReleaseCallback {

    void onPreDownload(String resId, boolean diff);

    void onDownloadProgressUpdate(String resId, double percent, boolean diff);

    void onPostDownload(String resId, boolean diff);

    void onDownloadFailed(String resId, int errCode, String errMsg, boolean diff);

    void onDownloadCancelled(String resId, boolean diff);
}
