/*
 * A process-wide singleton keeps error-code messages in a map guarded by its synchronized put,
 * while the static lookups turn a quality, given directly or through an SdkVideoInfo, into a
 * report label.
 */
package com.youku.playerservice.util;

import com.youku.playerservice.data.MediaMap;
import com.youku.playerservice.data.SdkVideoInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Names for the reports: the format of a quality (its label, "-1" for none), and the native
 * player's messages of its error codes.
 */
public class MappingTable {
    private static final MappingTable INSTANCE = new MappingTable();
    private final Map<Integer, String> messages = new HashMap<>();

    public static MappingTable getInstance() {
        return INSTANCE;
    }

    /** Keeps the message the native player gave for an error code. */
    public synchronized void put(int code, String message) {
        // A second put for the same code replaces the earlier message.
        messages.put(code, message);
    }

    public static String getVideoFormatByQuality(int quality) {
        String label = MediaMap.getLabel(quality);
        // A quality that MediaMap has no label for yields "-1", never null.
        return label != null ? label : "-1";
    }

    public static String getVideoFormat(SdkVideoInfo videoInfo) {
        // videoInfo must be non-null; its quality goes through the same lookup.
        return getVideoFormatByQuality(videoInfo.getQuality());
    }
}
