package com.galdarix.smart.manufacture.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galdarix.smart.manufacture.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择已配对的蓝牙设备，返回其 MAC 地址（extra "address"）
 */
public class BluetoothDeviceList extends AppCompatActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "address";

    private final List<String> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_device_list);
        setResult(RESULT_CANCELED);

        List<String> items = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
        } else if (!adapter.isEnabled()) {
            Toast.makeText(this, R.string.bluetooth_not_enabled, Toast.LENGTH_SHORT).show();
        } else {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                String name = device.getName();
                if (TextUtils.isEmpty(name)) {
                    name = getString(R.string.bluetooth_unknown_device);
                }
                items.add(name + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }

        ListView lvPairedDevices = findViewById(R.id.lvPairedDevices);
        lvPairedDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        lvPairedDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
