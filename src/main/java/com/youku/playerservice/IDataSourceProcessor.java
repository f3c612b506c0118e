/*
 * One-method contract that maps a video's info to the string the native player is given.
 */
package com.youku.playerservice;

import com.youku.playerservice.data.SdkVideoInfo;

/** Turns a video's info into what the native player plays: a URL or an m3u8 playlist. */
public interface IDataSourceProcessor {
    String getDataSource(SdkVideoInfo videoInfo);
}
