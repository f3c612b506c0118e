// Stand-in for the H5 container's IPC interface to the main process, used by pages in a tiny-app
// process; this app has none (H5Utils.isInTinyProcess), so nothing serves it.
package com.alipay.mobile.nebula.process;

public interface H5IpcServer {
    String decodeToPath(String localId);

    String encodeToLocalId(String path);

    String getVideoPathById(String id);
}
