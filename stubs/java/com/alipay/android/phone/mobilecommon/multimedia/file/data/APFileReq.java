// Stand-in for the mobile framework's file request: the file's cloud id (its URL here), its md5,
// and where it was saved.
package com.alipay.android.phone.mobilecommon.multimedia.file.data;

public class APFileReq {

    private String cloudId;
    private String md5;
    private String savePath;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
