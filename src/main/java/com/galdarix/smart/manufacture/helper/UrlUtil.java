/*
 * labelPrint checks the printer in slot PRINTER_ID, then loadBitmap fetches the image on a worker
 * thread while the caller waits. toTspl then turns the image into the command bytes for one label,
 * sent in a single writeData call. Each step that fails stops the chain and returns its own
 * message, and null means the label was sent. The class holds no state between calls.
 */
package com.galdarix.smart.manufacture.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.galdarix.smart.manufacture.bluetooth.DeviceConnFactoryManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 标签打印：下载图片，转成 TSPL 指令，发给槽位 0 上已连接的打印机
 */
public class UrlUtil {

    private static final String TAG = "UrlUtil";
    private static final int PRINTER_ID = 0;
    // 203 dpi label printers: 8 dots per mm
    private static final int DOTS_PER_MM = 8;
    /**
     * Applied to both connect and read, so each phase waits at most this long.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * @return null when the label was sent, otherwise the reason it was not
     */
    public String labelPrint(String url) {
        DeviceConnFactoryManager manager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[PRINTER_ID];
        // Checked first so that nothing is downloaded when there is nowhere to print.
        if (manager == null || !manager.getConnState()) {
            return "打印机未连接";
        }
        Bitmap bitmap = loadBitmap(url);
        if (bitmap == null) {
            return "图片获取失败";
        }
        if (!manager.writeData(toTspl(bitmap))) {
            return "打印失败";
        }
        return null;
    }

    /**
     * Downloads and decodes on a thread of its own (the caller may be the main thread) and waits for it.
     */
    private Bitmap loadBitmap(final String url) {
        FutureTask<Bitmap> task = new FutureTask<>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                try {
                    // Any status other than 200 yields null rather than decoding an error body.
                    // Connections that are not HTTP skip this check.
                    if (connection instanceof HttpURLConnection
                            && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    InputStream in = connection.getInputStream();
                    try {
                        // decodeStream returns null for data that is not an image, and labelPrint
                        // reports that like a failed download.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
            }
        });
        new Thread(task, "label-image").start();
        try {
            // Blocks until the worker finishes. An exception thrown inside arrives wrapped, is
            // logged and ends as null.
            return task.get();
        } catch (Exception e) {
            Log.e(TAG, "loadBitmap: " + url, e);
            return null;
        }
    }

    /**
     * One label the size of the image: SIZE, GAP, CLS, BITMAP (1 bit a dot, 0 = black), PRINT.
     */
    private static byte[] toTspl(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows are padded to whole bytes: a width of 10 gives 2 bytes per row, and dots 10 to 15
        // are filled as white.
        int widthBytes = (width + 7) / 8;
        byte[] data = new byte[widthBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < widthBytes * 8; x++) {
                if (x >= width || !isDark(bitmap.getPixel(x, y))) {
                    // Bit 7 of each byte is the leftmost dot, so x = 9 sets 0x40 in byte 1. The
                    // array starts all zero, which is black, and only light or padding dots get
                    // their bit set.
                    data[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The label size is rounded up to whole millimetres at 8 dots per mm, so a 400 x 244
            // image gives SIZE 50 mm,31 mm.
            out.write(ascii("SIZE " + (width + DOTS_PER_MM - 1) / DOTS_PER_MM + " mm,"
                    + (height + DOTS_PER_MM - 1) / DOTS_PER_MM + " mm\r\n"));
            out.write(ascii("GAP 2 mm,0 mm\r\n"));
            out.write(ascii("CLS\r\n"));
            // The width goes in bytes and the height in dots, and the raw rows follow directly
            // after the last comma.
            out.write(ascii("BITMAP 0,0," + widthBytes + "," + height + ",0,"));
            out.write(data);
            out.write(ascii("\r\nPRINT 1\r\n"));
        } catch (IOException e) {
            // ByteArrayOutputStream does not throw
        }
        return out.toByteArray();
    }

    /**
     * Transparent counts as white; otherwise dark when the luminance is below half.
     */
    private static boolean isDark(int color) {
        if (Color.alpha(color) < 128) {
            return false;
        }
        // Uses the weights 0.299, 0.587 and 0.114 in integer thousandths. Pure red gives 76 and
        // prints dark; a mid grey of 128 prints white.
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return luminance < 128;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
