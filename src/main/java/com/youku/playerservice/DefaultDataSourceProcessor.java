/*
 * Turns an SdkVideoInfo into the string the player takes as its data source: either the bare URL
 * or an M3U8-style playlist text built in memory. getDataSource picks the form from the play type.
 * Types 1 and 3 list each segment with its duration, URL and optional backup URLs, and type 4
 * wraps one URL in a single-entry playlist. The first segment line can also carry a start offset
 * and the quality value.
 */
package com.youku.playerservice;

import android.text.TextUtils;

import com.youku.player.util.Logger;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.StreamSegItem;

import java.util.List;

/**
 * 默认的数据源处理类
 * 
 */
public class DefaultDataSourceProcessor implements IDataSourceProcessor {
    private static final String TAG = "DefaultDataSourceProcessor";

    @Override
    public final String getDataSource(SdkVideoInfo videoInfo) {
        // A null input gives an empty string, but a play type outside 1 to 4 matches no case and
        // returns null.
        if (videoInfo == null) {
            return "";
        }

        String dataSource = null;
        switch (videoInfo.getPlayType()) {
            // Type 1 takes segments and duration from the current stream, while type 3 uses the
            // info's own segment list and total milliseconds.
            case 1:
                dataSource = buildM3u8Playlist(videoInfo, videoInfo.getCurrentStream().getStreamSegList(), videoInfo.getCurrentStream().getDuration());
                break;
            case 3:
                dataSource = buildM3u8Playlist(videoInfo, videoInfo.getStreamSegs(), videoInfo.getTotalMs());
                break;
            case 2:
                dataSource = videoInfo.getUrl();
                break;
            case 4: // 单段视频，直接装在m3u8内
                dataSource = buildSingleSegmentM3u8(videoInfo.getUrl());
                break;
        }
        return dataSource;
    }

    private static String buildM3u8Playlist(SdkVideoInfo videoInfo,
            List<StreamSegItem> segItems, long videoLength) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("#PLSEXTM3U\n#EXT-X-TARGETDURATION:")
                .append(videoLength).append("\n#EXT-X-VERSION:2\n#EXT-X-DISCONTINUITY\n");
        // A null segment list still yields a playlist holding only the header and the end tag.
        for (int i = 0; segItems != null && i < segItems.size(); i++) {
            StreamSegItem item = segItems.get(i);
            stringBuffer.append("#EXTINF:");
            stringBuffer.append(item.getVideoSeconds());
            String ts_url;
            // The RTMP fields are added with a leading '&', so they extend the query string
            // already on the RTMP URL.
            if (videoInfo.isRtmp()) {
                ts_url = item.getRtmpUrl() + "&yk_demand_type=rtmpe&fileSize="
                        + item.getSize();
            } else {
                ts_url = item.getCdnUrl();
            }
            // Only the first EXTINF line gets extra tokens. For example, progress 1500 gives "
            // START_TIME 1500 HD q". Progress 1000 is not above the threshold, so the head
            // duration is used instead, but only when head/tail skipping is on and a head exists.
            if (i == 0) {
                if (videoInfo.getProgress() > 1000) {
                    stringBuffer.append(" START_TIME ");
                    stringBuffer.append(videoInfo.getProgress());
                } else if (videoInfo.isSkipHeadTail() && videoInfo.hasHead() && videoInfo.getHeadDuration() > 0) {
                    stringBuffer.append(" START_TIME ");
                    stringBuffer.append(videoInfo.getHeadDuration());
                }
                stringBuffer.append(" HD ");
                stringBuffer.append(videoInfo.getQuality());
            }
            stringBuffer.append("\n");
            stringBuffer.append(ts_url);
            // Backup URLs share the line of the main URL, after a semicolon.
            String backup = SdkVideoInfo.buildBackupUrls(item.getBackupUrls());
            if (!TextUtils.isEmpty(backup)) {
                // 支持备用域名
                stringBuffer.append(";");
                stringBuffer.append(backup);
            }
            stringBuffer.append("\n");
        }
        stringBuffer.append("#EXT-X-ENDLIST\n");
        Logger.d(TAG, "构建m3u8列表"+"stream type:" + videoInfo.getQuality() + " vid:" + videoInfo.getVid());
        Logger.d(TAG, stringBuffer.toString());
        return stringBuffer.toString();
    }
    
    /**
     * 构造一个单段的m3u8
     */
    private static String buildSingleSegmentM3u8(String url) {
        StringBuffer stringBuffer = new StringBuffer();
        // The header values are fixed constants and do not depend on the URL.
        stringBuffer.append("#PLSEXTM3U\n#EXT-X-TARGETDURATION:2147483647\n#EXT-X-VERSION:2\n#EXTINF:9223372036854775808.000000 HD 2\n");
        stringBuffer.append(url);
        stringBuffer.append("\n");
        stringBuffer.append("#EXT-X-ENDLIST\n");
        Logger.d(TAG, stringBuffer.toString());
        return stringBuffer.toString();
    }
}
