/*
 * Static helpers for the player: dotted-IP formatting, local IP lookup, network generation
 * detection, screen size, URL encoding and ID format checks. Each method is independent and keeps
 * no state. Most methods catch exceptions and return a neutral value ("" or 0) instead of
 * throwing.
 */
package com.youku.playerservice.util;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Random;

public final class PlayerUtil {
    public static String logTag = "UPlayer";
    private static Random random = new Random(System.currentTimeMillis());

    public static String ipToString(int ipAddress) {
        return ((ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF));
    }

    /**
     * Returns "" when there is no active network. It tries the Wi-Fi address first and then scans
     * the interfaces. Any exception also ends in "", because localIpAddress holds "" at every
     * point where one can be thrown.
     */
    public static String getLocalIpAddress(Context context) {
        String localIpAddress = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNwkInfo = cm.getActiveNetworkInfo();
            if (activeNwkInfo == null) {
                return "";
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            localIpAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
            if (!TextUtils.isEmpty(localIpAddress)) {
                if ("0.0.0.0".equals(localIpAddress)) {
                    localIpAddress = "";
                } else {
                    return localIpAddress;
                }
            }
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // Accepts only a private-range IPv4 address (10/8, 172.16/12, 192.168/16),
                    // skipping loopback, link-local and IPv6 entries; the first match wins.
                    if (!ip.isLoopbackAddress() && !ip.isLinkLocalAddress()
                            && ip.isSiteLocalAddress() && ip instanceof Inet4Address) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localIpAddress;
    }

    public static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Returns the stack trace of the throwable as a string.
     *
     * @param error Throwable.
     */
    public static String getStackTraceString(Throwable error) {

        // Returns "" rather than throwing if the framework call fails.
        try {
            return Log.getStackTraceString(error);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
    //1wifi; 2:2g;3:3g; 4:4g; 0:none
    public static int getNetworkState(Context context) {
        // Non-Wi-Fi, non-mobile connected types such as Ethernet leave the state at 0, the same as
        // no network.
        int netState = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                netState = 1;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int networkType = manager.getNetworkType();
                netState = networkTypeToGeneration(networkType);
            }
        } else {
            netState = 0;
        }
        return netState;
    }

    /**
     * Maps a TelephonyManager network type to 2, 3 or 4. The default branch also returns 4, so
     * NETWORK_TYPE_UNKNOWN (0) and any newer type report as 4G.
     */
    private static int networkTypeToGeneration(int networkType) {
        switch (networkType) {
            /**
             * 联通2g:GPRS    电信1x（2G）:CDMA    移动2G:EDGE  2G:IDEN
             */
            case TelephonyManager.NETWORK_TYPE_GPRS:// 1
            case TelephonyManager.NETWORK_TYPE_EDGE:// 2
            case TelephonyManager.NETWORK_TYPE_CDMA:// 4
            case TelephonyManager.NETWORK_TYPE_1xRTT://7
            case TelephonyManager.NETWORK_TYPE_IDEN:// 11
                return 2;
            /**
             * 联通3g:UMTS 电信3g:EVDO 移动3G:HSDPA HSDPA+
             * EVDO_A:4.8M EVDO_B:14.7M 3G:HSDPA HSUPA HSPA TD-SCDMA
             */
            case TelephonyManager.NETWORK_TYPE_UMTS:// 3
            case TelephonyManager.NETWORK_TYPE_EVDO_0://5
            case TelephonyManager.NETWORK_TYPE_EVDO_A://6
            case TelephonyManager.NETWORK_TYPE_HSDPA://8
            case TelephonyManager.NETWORK_TYPE_HSUPA://9
            case TelephonyManager.NETWORK_TYPE_HSPA://10
            case TelephonyManager.NETWORK_TYPE_EHRPD://14
            case TelephonyManager.NETWORK_TYPE_EVDO_B://12
            case TelephonyManager.NETWORK_TYPE_HSPAP://15
                return 3;
            /**
             * 联通4g:LTE
             */
            case TelephonyManager.NETWORK_TYPE_LTE://13
                return 4;
            default:
                return 4;
        }
    }

    /**
     * Returns the shorter side of the default display in pixels, e.g. 1080 for a 1080x1920 screen
     * in either orientation. It returns 0 for a null context or any exception.
     */
    public static int getMinScreenSize(Context context) {
        if (context != null) {
            try {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                Point wh = new Point();
                display.getSize(wh);
                if (wh.x > wh.y) {
                    return wh.y;
                } else {
                    return wh.x;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        return 0;
    }

    static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Null or empty input gives "". Otherwise the string is form-encoded as UTF-8, e.g. "a b&c"
     * becomes "a+b%26c". If the encoding is unsupported, the input is returned unchanged.
     */
    public static String urlEncode(String s) {
        if (s == null || s.length() == 0) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return s;
        }
    }

    public static boolean isInvalidId(String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        return !isValidId(id);
    }


    /**
     * Accepts an optional leading "z" followed by exactly 20 hex digits in either case. For
     * example, a 21-character "z"+20-hex string passes, as does a bare 20-hex string, while "z"
     * alone fails the length test (1 - 1 = 0).
     */
    private static boolean isValidId(String id) {
        int length = id.length();
        int pos = 0;
        if (id.startsWith("z")) {
            pos = 1;
        }

        if (length - pos != 20) {
            return false;
        }

        for (int i = pos; i < length; i++) {
            char cc = id.charAt(i);
            // The three nested tests reject a character only when it lies outside all of 0-9, A-F
            // and a-f.
            if (!(cc >= '0' && cc <= '9')) {
                if (!(cc >= 'A' && cc <= 'F')) {
                    if (!(cc >= 'a' && cc <= 'f')) {
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
