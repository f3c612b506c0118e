/*
 * Decides once per process whether the UPS v2 path and its compression are on. Marker files on
 * external storage override the Orange config for the v2 switch, while compression always comes
 * from Orange. isCompressAllowed then narrows compression by device memory on its first call, and
 * later calls to isCompressEnabled see the narrowed value.
 */
package com.youku.playerservice.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;

import java.io.File;

public class UpsSwitch {
    private static boolean useUpsV2    = false;
    private static boolean compressEnabled = false;
    private static long  totalMemory   = -1;
    static boolean localOverride   = false;
    

    static {

        //端上总开关,默认为false
        if (new File("/sdcard/upsv2").exists()) {
            useUpsV2 = true;
            localOverride = true;
        } else if (new File("/sdcard/upsv1").exists()) {
            useUpsV2 = false;
            localOverride = true;
        } else {
            localOverride = false;
        }

        //orange总开关
        if (!localOverride) {
            useUpsV2 = readUpsV2Switch("ups_v2_switch");
        }

        compressEnabled = readUpsV2Compress("ups_v2_compress");

        Logger.d("UpsSwitch", "set sUseUpsV2: " + useUpsV2);
    }
    
    public static boolean isUseUpsV2() {
        return useUpsV2; 
    }

    public static boolean isCompressEnabled() {
        return compressEnabled;
    }

    /**
     * totalMemory starts at -1, so memory is read only once. The check divides by 1000 twice, so
     * it is in decimal megabytes: 4,000,000,000 bytes gives 4000 > 3500 and keeps compression,
     * while 3,000,000,000 gives 3000 and turns it off for the rest of the process. Before Jelly
     * Bean the size is 0, which also turns it off.
     */
    public static boolean isCompressAllowed(Context context) {
        if (totalMemory < 0) {
            totalMemory = getTotalMemory(context);
            compressEnabled &= totalMemory / 1000 / 1000 > 3500;
            Logger.d("UpsSwitch", "getTotalMemory: " + totalMemory);
            Logger.d("UpsSwitch", "compress: " + compressEnabled);
        }

        return compressEnabled;
    }

    /**
     * The same string is used as both namespace and key. Only the value "1" gives true; any other
     * integer, a non-numeric value or a lookup failure gives false.
     */
    private static boolean readUpsV2Switch(String nameSpace) {
        if (TextUtils.isEmpty(nameSpace)) {
            return false;
        }
        boolean value = false;
        try {
            int config = Integer.parseInt(OrangeConfigProxy.getInstance().getConfig(nameSpace, "ups_v2_switch", "0"));
            value = config == 1 ? true : false;
            Logger.d("UpsSwitch", "orange config:" + config);
        } catch (Exception e) {
            e.getMessage();
            Logger.e("UpsSwitch", "orange error");
        }
        return value;
    }

    /**
     * Same parsing as readUpsV2Switch: only "1" enables compression, and every error leaves it
     * off.
     */
    private static boolean readUpsV2Compress(String nameSpace) {
        if (TextUtils.isEmpty(nameSpace)) {
            return false;
        }
        boolean value = false;
        try {
            int config = Integer.parseInt(OrangeConfigProxy.getInstance().getConfig(nameSpace, "ups_v2_compress", "0"));
            value = config == 1 ? true : false;
            Logger.d("UpsSwitch", "ups v2 compress orange config:" + config);
        } catch (Exception e) {
            e.getMessage();
            Logger.e("UpsSwitch", "ups v2 compress orange error");
        }
        return value;
    }

    private static long getTotalMemory(Context context) {
        long mem = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(info);
            mem = info.totalMem > 0 ? info.totalMem : 0;
        }
        return mem;
    }
}
