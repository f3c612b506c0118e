/*
 * Carries the settings of one upgrade download (source URL, file names, notification and install
 * options, start time) and lets them cross component or process boundaries as a Parcelable. The
 * download callback reads these flags to decide which notifications and broadcasts to produce, and
 * puts the whole request into each broadcast intent. writeToParcel and the private Parcel
 * constructor must stay in step: they write and read the same twelve fields in the same order.
 */
package com.alipay.mobile.android.security.upgrade.download.normal;

import android.os.Parcel;
import android.os.Parcelable;

public class UpgradeDownloadRequest implements Parcelable{
    private static final String TAG = "DownloadRequest";
    /**
     * Parcelable factory used by the framework to rebuild a request, or an array of them, from a
     * Parcel.
     */
    public static final Creator<UpgradeDownloadRequest> CREATOR = new Creator<UpgradeDownloadRequest>() {
        @Override
        public final UpgradeDownloadRequest createFromParcel(Parcel in) {
            return new UpgradeDownloadRequest(in);
        }

        @Override
        public final UpgradeDownloadRequest[] newArray(int size) {
            return new UpgradeDownloadRequest[size];
        }
    };

    /**
     *  下载开始时间
     */
    private  long downloadStartTime;
    public long getDownloadStartTime() {
        return downloadStartTime;
    }

    public void setDownloadStartTime(long downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    /**
     * 下载文件名称
     */
    private String fileName;

    /**
     * 下载地址
     */
    private String downloadUrl;
    
    /**
     * 下载的title
     */
    private String title;
    
    /**
     * 下载的描述
     */
    private String description;
    
    /**
     * 是否显示进度
     */
    private boolean showRunningNotification;
    
    /**
     * 是否显示默认的Notification
     */
    private boolean showDefaultNotification = true;
    
    /**
     * 下载的AppId
     */
    private String appId;
    
    /**
     * 下载完成后是否自动安装
     */
    private boolean autoInstall;

    /**
     * 自动安装后是否启动应用
     */
    private boolean autoLaunch;
    
    /**
     * 是否需要显示进度
     */
    private boolean needProgress = true;
    
    /**
     * 覆盖的文件名
     */
    private String targetFileName = "";
    
    /**
     * No-arg constructor for callers that fill the request through setters; the defaults leave
     * showDefaultNotification and needProgress true and targetFileName empty.
     */
    public UpgradeDownloadRequest() {

    }
    
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    /**
     * An empty value, the default, makes the callback keep the downloaded file at its original
     * path instead of moving it.
     */
    public String getTargetFileName() {
        return targetFileName;
    }

    public void setTargetFileName(String targetFileName) {
        this.targetFileName = targetFileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * When false, the callback creates no notification and broadcasts progress only after jumps of
     * more than 30 points.
     */
    public boolean isShowRunningNotification() {
        return showRunningNotification;
    }

    public void setShowRunningNotification(boolean showRunningNotification) {
        this.showRunningNotification = showRunningNotification;
    }

    
    public boolean isShowDefaultNotification() {
        return showDefaultNotification;
    }

    public void setShowDefaultNotification(boolean showDefaultNotification) {
        this.showDefaultNotification = showDefaultNotification;
    }

    
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
    
    public boolean isAutoInstall() {
        return autoInstall;
    }
    
    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }
    
    /**
     * When false, the callback's onProgressUpdate ignores transport progress entirely.
     */
    public boolean isNeedProgress() {
        return needProgress;
    }
    
    public void setNeedProgress(boolean needProgress) {
        this.needProgress = needProgress;
    }
    
    public boolean isAutoLaunch() {
        return autoLaunch;
    }
    
    public void setAutoLaunch(boolean autoLaunch) {
        this.autoLaunch = autoLaunch;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the layout; any addition or reordering must be mirrored in the
        // Parcel constructor below, or every later field is read from the wrong slot.
        dest.writeString(this.downloadUrl);
        dest.writeString(this.title);
        dest.writeString(this.description);
        // Booleans are written as the ints 1 or 0, and both ends use only this int form.
        dest.writeInt((this.showRunningNotification) ? 1 : 0);
        dest.writeInt((this.showDefaultNotification) ? 1 : 0);
        dest.writeString(this.appId);
        dest.writeString(this.fileName);
        dest.writeString(this.targetFileName);
        dest.writeInt((this.autoInstall) ? 1 : 0);
        dest.writeInt((this.needProgress) ? 1 : 0);
        dest.writeInt((this.autoLaunch) ? 1 : 0);
        dest.writeLong(this.downloadStartTime);
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them; any nonzero int becomes
     * true.
     */
    private UpgradeDownloadRequest(Parcel in) {
        this.downloadUrl = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.showRunningNotification = (in.readInt() != 0);
        this.showDefaultNotification = (in.readInt() != 0);
        this.appId = in.readString();
        this.fileName = in.readString();
        this.targetFileName = in.readString();
        this.autoInstall = (in.readInt() != 0);
        this.needProgress = (in.readInt() != 0);
        this.autoLaunch = (in.readInt() != 0);
        this.downloadStartTime = in.readLong();
    }
}
