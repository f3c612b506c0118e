/*
 * Collects the parameters for HttpManager.openUrl, which encodes getParams in insertion order and,
 * when media data is set, uploads it as the multipart "pic" part.
 */
package com.alipay.android.shareassist.misc;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/** The parameters of a Weibo or WeChat API call, in order, and the picture a post uploads. */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class WeiboParameters {

    /**
     * LinkedHashMap keeps insertion order. Adding a key again replaces its value but keeps the
     * key's first position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private byte[] mMediaData;

    public void add(String key, String value) {
        mParams.put(key, value);
    }

    public void add(String key, long value) {
        mParams.put(key, String.valueOf(value));
    }

    public String getValue(String key) {
        return mParams.get(key);
    }

    public Map<String, String> getParams() {
        // Returns the live map, not a copy, so the caller's changes show up in the request.
        return mParams;
    }

    /** The picture a post uploads as its "pic" part. */
    public void setMediaData(byte[] mediaData) {
        mMediaData = mediaData;
    }

    public byte[] getMediaData() {
        return mMediaData;
    }
}
