/*
 * Holds one stream segment's file id, byte size, video and audio lengths in milliseconds, CDN and
 * RTMP addresses and ad type, all fixed by the constructor. Only the backup URL array can be set
 * afterwards, and the getters return size, addresses, backups and the video length in whole
 * seconds.
 */
package com.youku.playerservice.data;

public class StreamSegItem {
    private String[] backupUrls;

    private String fileId;
    private long videoLength;
    private long size;
    private long audioLength;
    private String cdnUrl;
    private String rtmpUrl;
    private int adType;

    public StreamSegItem(String fileId, long sizeInBytes, long videoLengthInms, long audioLengthInms,
                         String cdnUrl, String rtmpUrl, int adType) {
        this.fileId = fileId;
        this.size = sizeInBytes;
        this.videoLength = videoLengthInms;
        this.audioLength = audioLengthInms;
        this.cdnUrl = cdnUrl;
        this.rtmpUrl = rtmpUrl;
        this.adType = adType;
    }

    public final void setBackupUrls(String[] backupUrls) {
        this.backupUrls = backupUrls;
    }


    public final long getSize() {
        return this.size;
    }

    /**
     * Divides the millisecond length by 1000 and truncates the result, so 2999 ms gives 2 seconds.
     */
    public final long getVideoSeconds() {
        return ((int) (this.videoLength / 1000.0d));
    }

    public final String getCdnUrl() {
        return this.cdnUrl;
    }

    public final String getRtmpUrl() {
        return this.rtmpUrl;
    }

    public final String[] getBackupUrls() {
        return this.backupUrls;
    }

}
