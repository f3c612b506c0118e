/*
 * Shows the signed-in user's profile and cache size, tracks Bluetooth printer connection state,
 * and handles taps for printer pick, about, cache clearing, feedback and logout. initViews asks
 * for missing permissions and fills the views from LoginUserManager. onAttach registers
 * printerStateReceiver, which writes connection broadcasts into tvState. A device pick returns
 * through onActivityResult, which closes the port in slot id, builds a new
 * DeviceConnFactoryManager for that slot and opens its port on the ThreadPool. onDestroy
 * unregisters the receiver, closes all ports and stops the pool.
 */
package com.galdarix.smart.manufacture.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.galdarix.smart.manufacture.AboutActivity;
import com.galdarix.smart.manufacture.R;
import com.galdarix.smart.manufacture.base.BaseFragment;
import com.galdarix.smart.manufacture.bluetooth.BluetoothDeviceList;
import com.galdarix.smart.manufacture.bluetooth.DeviceConnFactoryManager;
import com.galdarix.smart.manufacture.bluetooth.ThreadPool;
import com.galdarix.smart.manufacture.constant.AppConst;
import com.galdarix.smart.manufacture.entity.LoginUser;
import com.galdarix.smart.manufacture.manager.DataCleanManager;
import com.galdarix.smart.manufacture.manager.LoginUserManager;
import com.galdarix.smart.manufacture.utils.DialogUtil;
import com.galdarix.smart.manufacture.utils.LogUtil;
import com.mpaas.nebula.adapter.api.MPNebula;

import java.util.ArrayList;

/**
 * 我的
 */
public class MineFragment extends BaseFragment {

    @BindView(R.id.ivUserImg)
    ImageView ivUserImg;
    @BindView(R.id.tvUserName)
    TextView tvUserName;
    @BindView(R.id.tvUserId)
    TextView tvUserId;
    @BindView(R.id.tvCacheSize)
    TextView tvCacheSize;
    @BindView(R.id.tv_state)
    TextView tvState;
    /**
     * Request code sent with the permission request in requestPermission.
     */
    private static final int REQUEST_CODE = 4;
    /**
     * Permissions from the permissions array that checkPermission found ungranted;
     * requestPermission asks for exactly these.
     */
    ArrayList<String> missingPermissions = new ArrayList<>();
    /**
     * Permissions this screen checks at view setup; it holds a single entry, Bluetooth.
     */
    private String[] permissions = {

            Manifest.permission.BLUETOOTH,
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }


    /**
     * Sets an empty argument Bundle, so getArguments() returns non-null for fragments made this
     * way.
     */
    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 检查权限通过
     */
    private void checkPermission(){
        // Ungranted permissions are appended to missingPermissions, which is never cleared, so calling this again
        // adds the same names a second time.
        for (int i = 0; i < permissions.length; i++) {
            if(ContextCompat.checkSelfPermission(getContext(),permissions[i]) != PackageManager.PERMISSION_GRANTED){
                missingPermissions.add(permissions[i]);
            }
        }
    }

    /**
     * Does nothing when every permission was granted; otherwise it copies the list into a String
     * array for ActivityCompat.requestPermissions, and the results come back under REQUEST_CODE.
     */
    private void requestPermission(){

        if(missingPermissions.size() >0){
            String[] p = new String[missingPermissions.size()];
            ActivityCompat.requestPermissions(getActivity(),missingPermissions.toArray(p),REQUEST_CODE);
        }

    }


    @Override
    protected void initData() {

    }

    @Override
    public void initViews() {

        // The permission steps run before the user check, so they happen even when nobody is
        // signed in.
        checkPermission();
        requestPermission();
        LoginUser loginUser = LoginUserManager.getInstance().currentUser();
        // With no current user, the name, id, avatar and cache-size views keep their layout
        // defaults.
        if (loginUser == null) return;
        tvUserName.setText(loginUser.getUserName());
        tvUserId.setText(loginUser.getLoginName());
        // A null or empty avatar URL shows the bundled placeholder instead of loading through
        // Glide.
        if (!TextUtils.isEmpty(loginUser.getAvatarUrl())) {
            Glide.with(this).load(loginUser.getAvatarUrl()).into(ivUserImg);
        } else {
            ivUserImg.setImageResource(R.drawable.ic_userimg_placehodler);
        }
        // getTotalCacheSize can throw; the label then falls back to the same "0 K" text that cache
        // clearing writes.
        try {
            tvCacheSize.setText(DataCleanManager.getTotalCacheSize());
        } catch (Exception e) {
            e.printStackTrace();
            tvCacheSize.setText("0 K");
        }

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Listens for the USB permission, attach and detach broadcasts plus the printer query and
        // connection-state actions; in onReceive only detach and action_connect_state change
        // tvState. The receiver is registered on the activity here and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.android.example.USB_PERMISSION");
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction("action_query_printer_state");
        intentFilter.addAction("action_connect_state");
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        activity.registerReceiver(printerStateReceiver, intentFilter);//注册广播

    }
    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Receivers registered this way run on the main thread by default, so tvState can be set
     * directly.
     */
    private BroadcastReceiver printerStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("onReceive", "action = " + action);
            LogUtil.e("action: " + action);
            switch (action) {
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    //提示已断开连接
                    tvState.setText(getString(R.string.str_disconnect_success));
                    break;
                case "action_connect_state":
                    // Both extras default to -1 when a broadcast does not carry them.
                    int state = intent.getIntExtra("state", -1);
                    int deviceId = intent.getIntExtra("id", -1);
                    switch (state) {
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTED: // 已连接
                            tvState.setText(getString(R.string.str_conn_state_connected));
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTING: // 连接中
                            tvState.setText(getString(R.string.str_conn_state_connecting));
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_FAILED: // 连接失败
                            // A failure updates the label only when it comes from the slot this
                            // screen uses (field id). For example, a failure on slot 1 while id is
                            // 0 leaves the label unchanged.
                            if (id == deviceId) {
                                tvState.setText(getString(R.string.str_conn_state_disconnect));
                            }
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_DISCONNECT: // 已断开
                            tvState.setText(getString(R.string.str_conn_state_disconnect));
                            break;
                        default:
                            break;
                    }
            }
        }
    };


    @OnClick({R.id.rlBlue,R.id.rlAbout, R.id.rlCleanCache, R.id.rlFeedback, R.id.rlLogout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlAbout:
                Intent intent = new Intent(getContext(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rlBlue:
                // Request code AppConst.BLUETOOTH_REQUEST_CODE is what onActivityResult treats as a Bluetooth device pick.
                startActivityForResult(new Intent(getContext(),BluetoothDeviceList.class),AppConst.BLUETOOTH_REQUEST_CODE);
                break;
            case R.id.rlCleanCache:
                // The cache is cleared only after the user confirms with OK; Cancel passes a null
                // listener, so the dialog just closes.
                DialogUtil.showCustomDialog(getContext(), R.string.tip, R.string.clean_cache_dialog_msg,
                        R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DataCleanManager.clearAllCache();
                                tvCacheSize.setText("0 K");
                            }
                        }, R.string.cancel, null);
                break;
            case R.id.rlFeedback:
                // Opens a fixed feedback page through MPNebula.startUrl.
                MPNebula.startUrl("https://applink.feishu.cn/TYfmT385");
                break;
            case R.id.rlLogout:
                LogoutDialogFragment instance = LogoutDialogFragment.newInstance();
                instance.show(getFragmentManager(), "");
                break;
            default:
                break;
        }
    }
    /**
     * Request code under which onActivityResult reads a device slot from the "id" extra and shows
     * whether it is connected.
     */
    private static final int CONN_MOST_DEVICES = 0x11;
    private static final int CONN_PRINTER = 0x12;
    /**
     * Index of the DeviceConnFactoryManager slot this screen connects, closes and reports on. It
     * starts at 0, and only a CONN_MOST_DEVICES result changes it.
     */
    private int id = 0;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Activity.RESULT_OK is handled, so a cancelled pick leaves the current connection untouched.
        if (resultCode == Activity.RESULT_OK) {
            LogUtil.e("requestCode； " + requestCode);
            switch (requestCode) {
                case AppConst.BLUETOOTH_REQUEST_CODE: // 选择蓝牙设备
                    // The previous port in this slot is closed before a new Bluetooth manager is
                    // built for the same index.
                    closeport();
                    String address = data.getStringExtra("address");
                    // The runnable below looks up getDeviceConnFactoryManagers()[id], so it
                    // depends on this build placing the new manager at index id.
                    new DeviceConnFactoryManager.Build()
                            .setId(id)
                            //设置连接方式
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                            //设置连接的蓝牙mac地址
                            .setMacAddress(address)
                            .build();
                    Log.e("TAG", "onActivityResult: 连接蓝牙" + id);
                    threadPool = ThreadPool.getInstantiation();
                    // openPort runs on a pool thread instead of the main thread. The runnable
                    // reads the field id when it runs, not when it is queued.
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {
                            //开启端口
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                        }
                    });
                    break;
                case CONN_MOST_DEVICES:  //连接其他设备
                    id = data.getIntExtra("id", -1);
                    // Shows connected only when the slot holds a manager whose getConnState() is
                    // true; an empty slot shows not connected.
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
                        tvState.setText("已连接");
                    } else {
                        tvState.setText("未连接");
                    }
                    break;
            }
        }
    }
    /**
     * Set only after a Bluetooth pick; onDestroy stops and clears it only if it was set.
     */
    private ThreadPool threadPool;
    private void closeport() {
        // Closes the port of slot id only when both the manager and its mPort exist. Setting mPort
        // to null leaves the slot with no port until a new one is opened.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort != null) {
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort.closePort();
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort = null;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onAttach; after this no broadcasts reach tvState.
        getContext().unregisterReceiver(printerStateReceiver);
        // Closes the ports of every slot, not just slot id.
        DeviceConnFactoryManager.closeAllPort();
        if (threadPool != null) {
            threadPool.stopThreadPool();
            threadPool = null;
        }
    }
}
