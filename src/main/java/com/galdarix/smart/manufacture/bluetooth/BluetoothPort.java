package com.galdarix.smart.manufacture.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙串口（SPP）端口
 */
public class BluetoothPort {

    private static final String TAG = "BluetoothPort";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String macAddress;
    private BluetoothSocket mSocket;
    private OutputStream mOutputStream;

    public BluetoothPort(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Connects to the device; blocks until connected or failed, so call it off the main thread.
     */
    public boolean openPort() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            return false;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);
            mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket.connect();
            mOutputStream = mSocket.getOutputStream();
            return true;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "openPort: " + macAddress, e);
            closePort();
            return false;
        }
    }

    public void writeData(byte[] data) throws IOException {
        if (mOutputStream == null) {
            throw new IOException("port not open");
        }
        mOutputStream.write(data);
        mOutputStream.flush();
    }

    public void closePort() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "closePort", e);
        }
        mSocket = null;
        mOutputStream = null;
    }
}
