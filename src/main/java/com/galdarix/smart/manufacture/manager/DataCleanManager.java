/*
 * Sums and empties the internal and external cache folders, both taken from the application
 * context. The size is walked recursively and formatted by getFormatSize.
 */
package com.galdarix.smart.manufacture.manager;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's cache folders (internal and external).
 */
public class DataCleanManager {

    public static String getTotalCacheSize() throws Exception {
        Context context = Utils.getApp();
        // getExternalCacheDir can be null when external storage is unavailable; getFolderSize then
        // counts it as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache() {
        Context context = Utils.getApp();
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // For a file, listFiles returns null, so the method returns at once. Folders are emptied
        // before their own delete, because a non-empty folder cannot be deleted. The cache folders
        // themselves are kept.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * Less than 1 KB shows as "0 K"; otherwise K, M or G with two decimals.
     */
    static String getFormatSize(double size) {
        String[] units = {"K", "M", "G"};
        // For example, 1536 bytes gives 1.50 K, 5242880 gives 5.00 M and 500 gives 0 K. Beyond G
        // the unit stays G, so 2 TB shows as 2048.00 G.
        double value = size / 1024;
        if (value < 1) {
            return "0 K";
        }
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // new BigDecimal(double) takes the exact binary value, which is then rounded half up to
        // two places.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " " + units[unit];
    }
}
