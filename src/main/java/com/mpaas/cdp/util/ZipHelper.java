/*
 * Unpacks a zip stream one entry at a time into a folder, creating folders as needed and copying
 * through one shared buffer.
 */
package com.mpaas.cdp.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {

    /**
     * Unpacks the zip into the folder dir (a path ending with the separator). Entries that would
     * land outside it are refused. Returns false on any error; the stream is closed.
     */
    public static boolean unZip(InputStream in, String dir) {
        File root = new File(dir);
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                // Both paths are canonical, so ".." segments and links are resolved before the
                // check. An entry such as "../x" ends the unpacking with false.
                if (!file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file's entry may come before the entry of its folder, so the parent folders
                // are created here as well.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // zip.read returns only the current entry's bytes and stops at the end of that
                    // entry, so each file gets just its own data.
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            AdLog.e("unZip " + dir, e);
            return false;
        }
    }
}
