// Stand-in for the mobile framework's cache query result.
package com.alipay.android.phone.mobilecommon.multimedia.file.data;

public class APFileQueryResult {
    public boolean success;
    public String path;
}
