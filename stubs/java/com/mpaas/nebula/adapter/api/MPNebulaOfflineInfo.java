// Stand-in for the H5 container's offline package description, written from this app's callers:
// the package file in the app's assets, its app id and version.
package com.mpaas.nebula.adapter.api;

public class MPNebulaOfflineInfo {

    final String offlineFile;
    final String appId;
    final String version;

    public MPNebulaOfflineInfo(String offlineFile, String appId, String version) {
        this.offlineFile = offlineFile;
        this.appId = appId;
        this.version = version;
    }
}
