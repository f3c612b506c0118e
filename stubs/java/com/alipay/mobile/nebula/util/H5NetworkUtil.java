// Stand-in for the H5 container's network utility, written from its callers: the network type as
// the beehive modules' NetworkUtil reads it from the system (same order of types), and listeners
// told when it changes.
package com.alipay.mobile.nebula.util;

import com.alipay.mobile.beehive.utils.NetworkUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class H5NetworkUtil {

    public enum Network {
        NETWORK_WIFI,
        NETWORK_MOBILE_FAST,
        NETWORK_MOBILE_MIDDLE,
        NETWORK_MOBILE_SLOW,
        NETWORK_NO_CONNECTION
    }

    public interface NetworkListener {
        void onNetworkChanged(Network before, Network now);
    }

    private static final H5NetworkUtil INSTANCE = new H5NetworkUtil();
    private final Map<NetworkListener, NetworkUtil.NetworkListener> listeners = new ConcurrentHashMap<>();

    public static H5NetworkUtil getInstance() {
        return INSTANCE;
    }

    private static Network of(NetworkUtil.Network network) {
        return network == null ? null : Network.values()[network.ordinal()];
    }

    public void addListener(final NetworkListener listener) {
        NetworkUtil.NetworkListener systemListener = new NetworkUtil.NetworkListener() {
            @Override
            public void onNetworkChanged(NetworkUtil.Network oldType, NetworkUtil.Network newType) {
                listener.onNetworkChanged(of(oldType), of(newType));
            }
        };
        if (listeners.putIfAbsent(listener, systemListener) == null) {
            NetworkUtil.getInstance().addNetworkListener(systemListener);
        }
    }

    public void removeListener(NetworkListener listener) {
        NetworkUtil.NetworkListener systemListener = listeners.remove(listener);
        if (systemListener != null) {
            NetworkUtil.getInstance().removeNetworkListener(systemListener);
        }
    }

    /** "WIFI", "4G", "3G", "2G" or "NONE". */
    public String getNetworkString() {
        switch (NetworkUtil.getNetworkType(LauncherApplicationAgent.getInstance().getApplicationContext())) {
            case NETWORK_WIFI:
                return "WIFI";
            case NETWORK_MOBILE_FAST:
                return "4G";
            case NETWORK_MOBILE_MIDDLE:
                return "3G";
            case NETWORK_MOBILE_SLOW:
                return "2G";
            default:
                return "NONE";
        }
    }
}
