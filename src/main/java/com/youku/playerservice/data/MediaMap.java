/*
 * Fixed table from stream-type keys to display label, numeric quality and H.265 flag. A static
 * block fills it once, and it is read through three lookups: by stream type, by quality, and as
 * the list of Dolby types.
 */
package com.youku.playerservice.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stream types the player plays, with their quality (5 smooth, 2 standard, 1 high, 0 super,
 * 4 1080P, 9 4K, 99 Dolby) and codec.
 */
public class MediaMap {

    public static class MediaFormat {
        public final String label;
        public final int format;
        public final String streamType;
        public final boolean h265;

        MediaFormat(String label, int format, String streamType, boolean h265) {
            this.label = label;
            this.format = format;
            this.streamType = streamType;
            this.h265 = h265;
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so getLabel and getDolbyStreamTypes scan the entries in
     * the order of the static block; for quality 0, mp4hd2 is found before hevchd2.
     */
    private static final Map<String, MediaFormat> FORMATS = new LinkedHashMap<>();

    private static void add(String streamType, String label, int format, boolean h265) {
        FORMATS.put(streamType, new MediaFormat(label, format, streamType, h265));
    }

    static {
        add("flvhd", "流畅", 5, false);
        add("mp4sd", "标清", 2, false);
        add("mp4hd", "高清", 1, false);
        add("mp4hd2", "超清", 0, false);
        // Has the same quality 0 as mp4hd2 and differs from it only in h265 being true.
        add("hevchd2", "超清", 0, true);
        add("mp4hd3", "1080P", 4, false);
        add("mp4hd4", "4K", 9, false);
        add("mp4dolby", "杜比", 99, false);
    }

    /** The format of a stream type, or null for a type the player does not play. */
    public static MediaFormat getMediaFormat(String streamType) {
        // Lookup is by exact key, so any difference in case or spelling gives null.
        return FORMATS.get(streamType);
    }

    /** The label of a quality, or null for one the player does not play. */
    public static String getLabel(int format) {
        // A linear scan that returns the first match. For example, getLabel(4) checks six entries
        // and returns mp4hd3's label.
        for (MediaFormat mediaFormat : FORMATS.values()) {
            if (mediaFormat.format == format) {
                return mediaFormat.label;
            }
        }
        return null;
    }

    /** The Dolby stream types, comma-separated, as a request asks for them. */
    public static String getDolbyStreamTypes() {
        StringBuilder types = new StringBuilder();
        for (MediaFormat format : FORMATS.values()) {
            if (format.format == 99) {
                // A comma goes before every type but the first; as the table stands, only mp4dolby
                // has quality 99, so the result is "mp4dolby".
                types.append(types.length() > 0 ? "," : "").append(format.streamType);
            }
        }
        return types.toString();
    }
}
