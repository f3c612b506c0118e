// Stand-in for the mobile framework's file download response: 0 when the file is there.
package com.alipay.android.phone.mobilecommon.multimedia.file.data;

public class APFileDownloadRsp {

    private int retCode;
    private APFileReq fileReq;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public APFileReq getFileReq() {
        return fileReq;
    }

    public void setFileReq(APFileReq fileReq) {
        this.fileReq = fileReq;
    }

    @Override
    public String toString() {
        return "APFileDownloadRsp{retCode=" + retCode + ", path=" + (fileReq == null ? null : fileReq.getSavePath()) + '}';
    }
}
