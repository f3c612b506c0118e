// Stand-in for the H5 container's answer to a permission request (H5Utils.requestPermissions),
// written from its callers.
package com.alipay.mobile.nebula.permission;

public interface H5PermissionCallback {
    /** True when every permission asked for is granted. */
    void onRequestPermissionsResult(boolean granted);
}
