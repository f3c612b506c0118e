/*
 * Static fields hold a result that any code can set and read; a value stays for the life of the
 * process until it is overwritten.
 */
package com.galdarix.smart.manufacture.silent.ui;

import com.sensetime.ssidmobile.sdk.liveness.silent.model.SilentResult;

/**
 * Holds the result of a liveness run. Nothing opens it as a screen, so it is a plain class.
 */
public class SilentResultActivity {

    public static SilentResult silentResult;

    public static class Result {
        public int resultCode;
    }
}
