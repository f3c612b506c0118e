// Stand-in for the mobile framework's lite-process API. The app runs in one process, its main
// one; no lite process is started.
package com.alipay.mobile.liteprocess;

public class LiteProcessApi {

    public static boolean isLiteProcess() {
        return false;
    }

    public static boolean isMainProcess() {
        return true;
    }
}
