/*
 * Static helpers for the VPM statistics. They turn SdkVideoInfo state and quality codes into the
 * strings that get reported: codec name, quality label and decoding type. They also write a VPM
 * base-info and statistics record to the debug log as one framed multi-line message.
 */
package com.youku.playerservice.statistics;

import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.MotuStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;
import com.alibaba.motu.videoplayermonitor.model.MotuVideoCode;
import com.youku.player.util.Logger;
import com.youku.playerservice.data.SdkVideoInfo;

import java.util.Map;

/**
 * 统计工具类
 *
 */
public class TrackUtil {

    public static MotuVideoCode getVideoCode(SdkVideoInfo sdkVideoInfo) {
        // HEVC is returned only when the current stream exists and is H.265. A null info or a null
        // stream falls back to H264.
        if (sdkVideoInfo != null && sdkVideoInfo.getCurrentStream() != null
                && sdkVideoInfo.getCurrentStream().isH265()) {
            return MotuVideoCode.HEVC;
        }
        return MotuVideoCode.H264;
    }

    public static String getVideoCodeName(SdkVideoInfo sdkVideoInfo) {
        MotuVideoCode videoCode = getVideoCode(sdkVideoInfo);
        if (videoCode == MotuVideoCode.HEVC)
            return "HEVC";
        else
            return "H264";
    }
    /**查询清晰度*/
    public static String getQualityName(int quality, String streamType) {

        // Codes 0, 1, 2, 4 and 5 map to fixed labels, and 99 takes its label from streamType. Any
        // other code, including 3, gives "-1".
        switch (quality) {
        case 0:
            return "超清";
        case 1:
            return "高清";
        case 2:
            return "标清";
        case 4:
            return "1080P";
        case 5:
            return "省流";
        case 99:
            return parseStreamType(streamType);

        default:
            return "-1";
        }
    }

    /**取streamType中hd3v2之后的部分*/
    private static String parseStreamType(String streamType) {

        if (!TextUtils.isEmpty(streamType)) {
            // Example: "abchd3v2xyz" splits into ["abc","xyz"], so "xyz" is returned. Input
            // without the delimiter, or ending with it such as "abchd3v2", gives a one-element
            // array because trailing empty strings are dropped, so the method returns null.
            String[] values = streamType.split("hd3v2");
            if (values != null && values.length > 1) {
                return values[1];
            }
        }

        return null;
    }

    public static String getDecodingTypeName(SdkVideoInfo sdk) {
        if (sdk != null && sdk.isHardwareDecode()) {
            // Reports the enum ordinal as a string, so reordering the DecodingType constants
            // changes the reported values.
            return (DecodingType.HARDWARE.ordinal() + "");
        } else {
            return (DecodingType.SOFTWARE.ordinal() + "");
        }
    }

    public static boolean logVpmInfo(String tag, String describe, MotuMediaBase baseInfo, MotuStatisticsInfo statisticsInfo) {

        // Fields of baseInfo and statisticsInfo, and both ext maps, are read without null checks,
        // so a null argument throws NullPointerException.
        StringBuffer logMsg = new StringBuffer();
        logMsg.append(" \n");
        logMsg.append("#################################开始 VPM " + describe + " #####################################");
        logMsg.append("\n");
        logMsg.append("baseInfo.videoFormat=" + baseInfo.videoFormat);
        logMsg.append("\n");
        logMsg.append("baseInfo.videoFormat=" + baseInfo.videoFormat);
        logMsg.append("\n");
        logMsg.append("baseInfo.mediaType=" + baseInfo.mediaType);
        logMsg.append("\n");
        logMsg.append("baseInfo.playerCore=" + baseInfo.playerCore);
        logMsg.append("\n");

        logMsg.append("statisticsInfo.impairmentDuration=" + statisticsInfo.impairmentDuration);
        logMsg.append("\n");

        logMsg.append(mapToString(baseInfo.extInfoData));

        logMsg.append(mapToString(statisticsInfo.extStatisticsData));

        logMsg.append("##################################结束 VPM " + describe + " ####################################");
        Logger.d(tag, logMsg.toString());

        // Returns true in every case.
        return true;
    }

    private static <T> String mapToString(Map<String, T> args) {
        StringBuffer logMsg = new StringBuffer();

        for (Map.Entry<String, T> entry : args.entrySet()) {
            String key = entry.getKey();
            T value = entry.getValue();
            // Entries with a null key or value are skipped, and the rest appear in the map's
            // iteration order.
            if (key != null && value != null) {
                logMsg.append(key);
                logMsg.append("=");
                logMsg.append(value);
                logMsg.append("\n");
            }
        }

        return logMsg.toString();
    }
}
