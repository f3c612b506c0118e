/*
 * Writes play-flow diagnostics through Logger under one tag. logPlayInfo prefixes each message
 * with a network label chosen from Wi-Fi or the mobile generation, adds the what/extra codes, and
 * optionally adds a CDN IP. The IP is shown dotted only for certain error codes.
 */
package com.youku.playerservice.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.youku.player.util.Logger;

/**
 * 用于log的一些工具函数
 */
public class TLogUtil  {
    private static String userIp = "";


    public static void logPlayFlow(String log) {
        Logger.e("YKPlayer.PlayFlow", log);
    }

    public static void reset() {
    }

    /**
     * Passing -1 as msgIp leaves out both the raw and the formatted IP fields.
     */
    public static void logPlayInfo(Context applicationContext, String msg, int what, int extra, int msgIp) {
        if(msgIp != -1) {
            logPlayFlow(getNetworkDescription(applicationContext) + ", " + msg + ", what=" + what + "， extra=" + extra+ "， msg(ip) =" + msgIp + ", cdnip =" + formatCdnIp(extra, msgIp));
        } else {
            logPlayFlow(getNetworkDescription(applicationContext) + ", " + msg + ", what=" + what + "， extra=" + extra);
        }
        logPlayFlow("用户IP：" + userIp);
    }

    private static String formatCdnIp(int extra, int ip) {
        if ((extra >= 30000 && extra < 40000) || extra == 11010) {
            try {
                return PlayerUtil.ipToString(ip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(ip);
    }

    /**
     * Uses the same type grouping as PlayerUtil.networkTypeToGeneration, except that unlisted
     * types get an "unknown mobile network" label instead of 4G. A null TelephonyManager yields a
     * failure label.
     */
    private static String getNetworkTypeDescription(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager == null){
            return "获取移动网络状态失败，";
        }
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:// 1
            case TelephonyManager.NETWORK_TYPE_EDGE:// 2
            case TelephonyManager.NETWORK_TYPE_CDMA:// 4
            case TelephonyManager.NETWORK_TYPE_1xRTT://7
            case TelephonyManager.NETWORK_TYPE_IDEN://11
                return "2G网络，";
            case TelephonyManager.NETWORK_TYPE_UMTS:// 3
            case TelephonyManager.NETWORK_TYPE_EVDO_0://5
            case TelephonyManager.NETWORK_TYPE_EVDO_A://6
            case TelephonyManager.NETWORK_TYPE_HSDPA://8
            case TelephonyManager.NETWORK_TYPE_HSUPA://9
            case TelephonyManager.NETWORK_TYPE_HSPA://10
            case TelephonyManager.NETWORK_TYPE_EHRPD://14
            case TelephonyManager.NETWORK_TYPE_EVDO_B://12
            case TelephonyManager.NETWORK_TYPE_HSPAP://15
                return "3G网络，";
            case TelephonyManager.NETWORK_TYPE_LTE://13
                return "4G网络，";
            default:
                return "未知移动网络，";
        }

    }

    /**
     * Wi-Fi is checked before the telephony lookup. An exception from that lookup falls back to
     * the same "no network" label used when Util.isNetworkAvailable reports false.
     */
    private static String getNetworkDescription(Context context) {
        if (Util.isNetworkAvailable(context)) {
            if (Util.isWifi(context)) {
                return " wifi网络，";
            }
            try {
                return getNetworkTypeDescription(context);
            } catch (Exception e) {
                e.printStackTrace();
                return "没有网络，";
            }
        } else {
            return "没有网络，";
        }
    }
}
