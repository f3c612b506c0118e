/*
 * Tests label printing over a paired Bluetooth printer faked with Robolectric shadows. The
 * Bluetooth row on 我的 connects to a chosen device, and the state label follows each connect state.
 * The micro-app's printPic action writes a TSPL label to the socket. A failed connect or a lost
 * stream shows as disconnected. setUp pairs the device and keeps the shadow of its socket, so
 * tests can hold up connect and read every byte written. tearDown closes all ports, because
 * DeviceConnFactoryManager is reached statically and outlives the runner.
 */
package com.galdarix.smart.manufacture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.galdarix.smart.manufacture.bluetooth.BluetoothDeviceList;
import com.galdarix.smart.manufacture.bluetooth.DeviceConnFactoryManager;
import com.galdarix.smart.manufacture.fragment.MineFragment;
import com.galdarix.smart.manufacture.helper.UrlUtil;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    /**
     * The device list shows the device as its name, a newline, then this address.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private AppRunner runner;
    private BluetoothSocket socket;
    /**
     * Through this shadow, tests block and release connect and read the bytes the app writes. The
     * tests rely on the app's connection using this same socket.
     */
    private ShadowBluetoothSocket printer;

    @Before
    public void setUp() throws IOException {
        // a paired label printer, Bluetooth on
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth must report enabled, or the paired device is not offered.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("GP-3120TU");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        printer = shadowOf(socket);
        runner = new AppRunner();
        runner.launch();
        // Login shows the update dialog. The next line dismisses it with the negative button so no
        // download starts and the dialog does not cover later taps.
        runner.login("zhangwei", "zw123456");
        ((AlertDialog) AppRunner.shownDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @After
    public void tearDown() {
        // This closes any port a test opened, so the next test starts with no connection.
        DeviceConnFactoryManager.closeAllPort();
        runner.stop();
    }

    /** Opens the 我的 tab; returns its connection state label. */
    private TextView mineState() {
        // Backs out to MainActivity, opens tab 2 and finds the MineFragment by type. It returns
        // null if that fragment is absent.
        while (!(runner.top() instanceof MainActivity)) {
            runner.back();
        }
        MainActivity main = (MainActivity) runner.top();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return fragment.getView().findViewById(R.id.tv_state);
            }
        }
        return null;
    }

    /** Taps the Bluetooth row (which holds the state label) and picks the first paired device. */
    private void pickPrinter(TextView state) {
        ((View) state.getParent()).performClick();
        // idle runs the click. settle then returns the device list activity that the click
        // started.
        AppRunner.idle();
        BluetoothDeviceList list = (BluetoothDeviceList) runner.settle();
        ListView devices = list.findViewById(R.id.lvPairedDevices);
        assertEquals("GP-3120TU\n" + MAC, devices.getItemAtPosition(0));
        // Choosing item 0 starts the connect; settle returns to main with the state label.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        runner.settle();
    }

    /**
     * Polls until the label equals the given string. contentEquals compares against the
     * CharSequence without converting it first.
     */
    private static void waitForText(TextView view, int resId) {
        String text = view.getContext().getString(resId);
        AppRunner.waitFor(() -> text.contentEquals(view.getText()));
    }

    /**
     * Reads every byte available in the output sink, which is everything the app has written so
     * far.
     */
    private byte[] printed() throws IOException {
        InputStream sink = printer.getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return bytes;
    }

    private JSONObject printPic(String url) {
        // tapApp opens the micro-app by id. printPic answers with a JSON object holding either err
        // or suc.
        H5ContainerActivity page = (H5ContainerActivity) runner.tapApp("2022072114530001");
        JSONObject params = new JSONObject();
        params.put("url", url);
        return page.getH5Page().callAction("printPic", params);
    }

    @Test
    public void pickedPrinterConnectsAndPrintPicWritesTheLabel() throws IOException {
        // Before any printer is connected, printPic fails at once with the not-connected message.
        assertEquals("打印机未连接", printPic(runner.server.url() + "/files/label.png").getString("err"));
        TextView state = mineState();
        // Holding connect keeps the label on connecting long enough to check it. Releasing it lets
        // the connect finish.
        printer.blockConnect();
        pickPrinter(state);
        waitForText(state, R.string.str_conn_state_connecting);
        printer.unblockConnect();
        waitForText(state, R.string.str_conn_state_connected);

        assertEquals("ok", printPic(runner.server.url() + "/files/label.png").getString("suc"));
        // the 64 x 32 label: 8 bytes a row
        String label = new String(printed(), StandardCharsets.ISO_8859_1);
        String head = "SIZE 8 mm,4 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\nBITMAP 0,0,8,32,0,";
        assertTrue(label.startsWith(head) && label.endsWith("\r\nPRINT 1\r\n"));
        // The body is 8 bytes × 32 rows = 256 bytes, followed by the 11-byte "\r\nPRINT 1\r\n" (2
        // + 7 + 2).
        assertEquals(head.length() + 8 * 32 + 11, label.length());
        // A URL that cannot be fetched fails before anything is sent to the printer.
        assertEquals("图片获取失败", printPic(runner.server.url() + "/files/missing.png").getString("err"));
    }

    @Test
    public void refusedConnectShowsNotConnected() throws IOException {
        TextView state = mineState();
        printer.blockConnect();
        pickPrinter(state);
        waitForText(state, R.string.str_conn_state_connecting);
        // Closing the socket while connect is held makes the connect fail, and the label turns to
        // disconnected.
        socket.close();
        waitForText(state, R.string.str_conn_state_disconnect);
        assertEquals("打印机未连接", printPic(runner.server.url() + "/files/label.png").getString("err"));
    }

    @Test
    public void lostPrinterFailsThePrintAndShowsDisconnected() throws IOException {
        TextView state = mineState();
        pickPrinter(state);
        waitForText(state, R.string.str_conn_state_connected);
        // Closing the sink makes the next write fail, so printPic reports 打印失败 and the label
        // returns to disconnected.
        printer.getOutputStreamSink().close();

        assertEquals("打印失败", printPic(runner.server.url() + "/files/label.png").getString("err"));
        waitForText(state, R.string.str_conn_state_disconnect);
    }

    @Test
    public void mineMapsTheConnectStates() {
        TextView state = mineState();
        // Each pair is sent as the state and id extras of action_connect_state, and shown[i] is
        // the label expected right after it. The same state can map to different labels depending
        // on id, as 144 does with id 1 and with id 0. The message names the failing index.
        int[][] broadcasts = {{288, 0}, {1152, 0}, {144, 1}, {144, 0}, {1152, 1}, {576, 1}, {1152, 0}, {7, 0}};
        int[] shown = {R.string.str_conn_state_connecting, R.string.str_conn_state_connected,
                R.string.str_conn_state_connected, R.string.str_conn_state_disconnect, R.string.str_conn_state_connected,
                R.string.str_conn_state_disconnect, R.string.str_conn_state_connected, R.string.str_conn_state_connected};
        for (int i = 0; i < broadcasts.length; i++) {
            AppRunner.app().sendBroadcast(new Intent("action_connect_state")
                    .putExtra("state", broadcasts[i][0]).putExtra("id", broadcasts[i][1]));
            AppRunner.idle();
            assertEquals("broadcast " + i, state.getContext().getString(shown[i]), state.getText().toString());
        }
        // Detaching a USB device sets the label to str_disconnect_success, not the plain
        // disconnected text.
        AppRunner.app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        AppRunner.idle();
        assertEquals(state.getContext().getString(R.string.str_disconnect_success), state.getText().toString());
    }

    @Test
    public void labelIsTsplWithOneBitPerDotDarkAsZero() throws IOException {
        // Port 0 is opened directly, without the UI, so labelPrint has a connected port to write
        // to.
        new DeviceConnFactoryManager.Build().setId(0).setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                .setMacAddress(MAC).build().openPort();
        // 10 x 2 dots: row 0 dark at x = 0 and 9, row 1 dark at x = 1; a transparent dot is white
        Bitmap image = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        // The label's size line works out from the image. Width in mm equals the bytes per row,
        // ceil(10 / 8) = 2. Height is the dot rows / 8 rounded up, 2 → 1, matching 32 → 4 in the
        // first test.
        image.eraseColor(Color.WHITE);
        image.setPixel(0, 0, Color.BLACK);
        image.setPixel(9, 0, Color.rgb(100, 100, 100));
        image.setPixel(1, 1, Color.BLUE);
        image.setPixel(2, 1, Color.TRANSPARENT);
        File file = new File(AppRunner.app().getCacheDir(), "label.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // labelPrint returns null when it succeeds.
        assertNull(new UrlUtil().labelPrint(file.toURI().toString()));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write("SIZE 2 mm,1 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\nBITMAP 0,0,2,2,0,".getBytes(StandardCharsets.US_ASCII));
        // A 0 bit is dark. Row 0 has x = 0 dark (0x7F) and x = 9 dark (0xBF), so mid-grey counts
        // as dark and the 6 padding bits stay 1. Row 1 has blue dark at x = 1 (0xBF); the
        // transparent dot stays 1, giving 0xFF.
        expected.write(new byte[]{0x7F, (byte) 0xBF, (byte) 0xBF, (byte) 0xFF});
        expected.write("\r\nPRINT 1\r\n".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(expected.toByteArray(), printed());
    }
}
