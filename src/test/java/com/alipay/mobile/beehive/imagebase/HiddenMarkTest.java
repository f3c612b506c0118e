/*
 * Runs the hidden-mark add and read tasks synchronously through run() and chains them. The add
 * listener's success starts a read of the marked bitmap with the same config bytes. So a
 * successful add call leaves two entries in heard, a marked entry and a read entry, while a failed
 * add leaves one failure entry. Both listeners append in call order, and the tests compare the
 * list as a whole.
 */
package com.alipay.mobile.beehive.imagebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.alipay.mobile.beehive.imagebase.listeners.IAddMarkListener;
import com.alipay.mobile.beehive.imagebase.listeners.IReadMarkListener;
import com.alipay.mobile.beehive.imagebase.task.HiddenMarkAddTask;
import com.alipay.mobile.beehive.imagebase.task.HiddenMarkReadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The hidden-mark tasks, called as the README's example calls them. */
@RunWith(RobolectricTestRunner.class)
public class HiddenMarkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** What the listeners heard, as "marked <quality>", "read <token> <threshold>" or "failed <code>". */
    private final List<String> heard = new ArrayList<>();

    /**
     * Builds a deterministic, opaque colour pattern so the image has varied pixels. For example,
     * pixel 1 gets red 7, green 3 and blue 1, and pixel 100 gets red 188, green 44 and blue 100.
     */
    private static Bitmap photo(int width, int height) {
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = 0xff000000 | (i * 7 % 256) << 16 | (i * 3 % 256) << 8 | i % 256;
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    private final IReadMarkListener reader = new IReadMarkListener() {
        @Override
        public void onSuccess(byte[] token, Float threshold, Object extra) {
            heard.add("read " + new String(token) + " " + threshold);
        }

        @Override
        public void onFailed(int code, String msg, Object extra) {
            heard.add("failed " + code);
        }
    };

    private final IAddMarkListener adder = new IAddMarkListener() {
        @Override
        public void onSuccess(Bitmap marked, int quality, Object extra) {
            heard.add("marked " + quality);
            HiddenMarkReadTask read = new HiddenMarkReadTask(context, marked, reader);
            // The read uses the same config bytes as the add. The unconfigured read in the failure
            // test gets -100 instead.
            read.setConfig("mark-v1".getBytes());
            read.run();
        }

        @Override
        public void onFailed(int code, String msg, Object extra) {
            heard.add("failed " + code);
        }
    };

    private void add(Bitmap photo, String token) {
        HiddenMarkAddTask add = new HiddenMarkAddTask(context, photo, adder);
        add.setToken(token.getBytes());
        add.setConfig("mark-v1".getBytes());
        add.run();
    }

    @Test
    public void aMarkAddedToAPhotoReadsBack() {
        add(photo(64, 48), "LINE3-0042");
        assertEquals(2, heard.size());
        int quality = Integer.parseInt(heard.get(0).substring("marked ".length()));
        // Only the range of the quality is fixed, so the number is parsed out of the heard text
        // and checked against 50 and 100 exclusive.
        assertTrue(heard.get(0), quality > 50 && quality < 100);
        // The token reads back unchanged with a threshold of 1.0.
        assertEquals("read LINE3-0042 1.0", heard.get(1));
    }

    @Test
    public void badInputAnUnmarkedImageOrOneTooSmallFail() {
        add(null, "LINE3-0042");
        add(photo(64, 48), "");
        new HiddenMarkReadTask(context, photo(64, 48), reader).run();
        HiddenMarkReadTask read = new HiddenMarkReadTask(context, photo(64, 48), reader);
        read.setConfig("mark-v1".getBytes());
        read.run();
        add(photo(8, 8), "LINE3-0042");
        // In order: a null photo, an empty token and a read with no config each give -100; an
        // unmarked photo gives -102; an 8 by 8 photo gives 1201.
        assertEquals("[failed -100, failed -100, failed -100, failed -102, failed 1201]", heard.toString());
    }
}
