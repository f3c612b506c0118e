/*
 * Sorts the active connection into five Network values and tells listeners when that class
 * changes. The singleton registers its receiver for CONNECTIVITY_ACTION on the application context
 * when the first listener is added. It unregisters the receiver when the last listener is removed.
 * Each broadcast classifies the network again, updates current, and calls the listeners only if
 * the class differs from before.
 */
package com.alipay.mobile.beehive.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's network type, and listeners told when it changes. The system's connectivity
 * broadcast is watched while any listener is registered.
 */
public class NetworkUtil {

    /** The mobile types lie between NETWORK_WIFI and NETWORK_NONE, fastest first. */
    public enum Network {
        NETWORK_WIFI,
        NETWORK_MOBILE_FAST,
        NETWORK_MOBILE_MIDDLE,
        NETWORK_MOBILE_SLOW,
        NETWORK_NONE
    }

    public interface NetworkListener {
        void onNetworkChanged(Network oldType, Network newType);
    }

    private static final NetworkUtil INSTANCE = new NetworkUtil();

    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The last classification seen. It is set when the receiver is registered and again on each
     * broadcast, and it is not updated while no listener is registered.
     */
    private Network current;
    private Context registeredContext;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Network now = getNetworkType(context);
            Network old = current;
            current = now;
            // A broadcast that leaves the class unchanged calls no listener.
            if (old != now) {
                for (NetworkListener listener : listeners) {
                    listener.onNetworkChanged(old, now);
                }
            }
        }
    };

    public static NetworkUtil getInstance() {
        return INSTANCE;
    }

    public static Network getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return Network.NETWORK_NONE;
        }
        // Any connected type other than mobile, ethernet included, is reported as NETWORK_WIFI.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return Network.NETWORK_WIFI;
        }
        // The 2G subtypes map to slow and LTE and NR map to fast. Every other subtype, including
        // the 3G ones and unknown ones, maps to middle.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return Network.NETWORK_MOBILE_SLOW;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return Network.NETWORK_MOBILE_FAST;
            default:
                return Network.NETWORK_MOBILE_MIDDLE;
        }
    }

    public synchronized void addNetworkListener(NetworkListener listener) {
        // Only the first listener registers the receiver and seeds current; later listeners are
        // just added to the list. synchronized keeps this check and the unregister step in
        // removeNetworkListener from running into each other.
        if (listeners.isEmpty()) {
            registeredContext = LauncherApplicationAgent.getInstance().getApplicationContext();
            current = getNetworkType(registeredContext);
            registeredContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        listeners.add(listener);
    }

    public synchronized void removeNetworkListener(NetworkListener listener) {
        // Unregisters only when this call actually removed a listener and left none, so removing
        // an unknown listener never unregisters a second time.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            registeredContext.unregisterReceiver(receiver);
        }
    }
}
