/*
 * Two decoding kinds; reordering them would change the ordinals the reports send.
 */
package com.youku.playerservice.statistics;

/** How a video is decoded; reports send its ordinal. */
public enum DecodingType {
    HARDWARE, SOFTWARE
}
