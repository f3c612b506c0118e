/*
 * Detects GIF files from their first three bytes, without decoding the image.
 */
package com.mpaas.cdp.util.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ImageFileType {

    /** Whether the file starts with the GIF signature. */
    public static boolean isGif(File file) {
        byte[] head = new byte[3];
        try (InputStream in = new FileInputStream(file)) {
            // A file shorter than three bytes, or one that cannot be opened, counts as not a GIF.
            return in.read(head) == 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F';
        } catch (Exception e) {
            return false;
        }
    }
}
