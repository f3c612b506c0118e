/*
 * Copies an app asset out to a real file, so that code needing a file path rather than a stream
 * can read it.
 */
package com.galdarix.smart.manufacture.silent.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * Copies an asset into destDir (made if missing), overwriting an earlier copy, and returns the
     * copy's absolute path. A missing asset throws FileNotFoundException.
     */
    public static String copyAssetsToFile(Context context, String assetName, String destDir) throws IOException {
        File dir = new File(destDir);
        // If the directory can't be made, opening the output below throws FileNotFoundException.
        dir.mkdirs();
        File file = new File(dir, assetName);
        // Both streams close on every path, including a failed read or write, and the failure
        // propagates as an IOException.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KiB chunks until read returns -1 at the end of the asset.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file.getAbsolutePath();
    }
}
