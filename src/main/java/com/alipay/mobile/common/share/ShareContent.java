/*
 * A mutable bean with no checks: every setter stores its argument and every getter returns the
 * stored reference, so the image array and the extraInfo map are shared with the caller. It
 * implements Serializable, so serializing it needs every extraInfo value to be serializable as
 * well, or writing it throws NotSerializableException.
 */
package com.alipay.mobile.common.share;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What a share sends: title, text, link, image (bytes, URL or local file), its content type
 * ("url", "image", "text", "miniprogram", ...) and channel-specific extras.
 */
public class ShareContent implements Serializable {

    private String url;
    private String title;
    private String content;
    /**
     * Raw image bytes; toString prints only their count, so a 2048-byte image shows as "2048
     * bytes".
     */
    private byte[] image;
    private String imgUrl;
    private String localImageUrl;
    private String iconUrl;
    private String contentType;
    /**
     * Keys and values are whatever a channel expects; as a HashMap, it allows a null key and null
     * values.
     */
    private HashMap<String, Object> extraInfo;
    private String extData;
    private String fileProviderAuthority;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLocalImageUrl() {
        return localImageUrl;
    }

    public void setLocalImageUrl(String localImageUrl) {
        this.localImageUrl = localImageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public HashMap<String, Object> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(HashMap<String, Object> extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** Extra data of an SMS share, which the host's ContactShareListener sends itself. */
    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    /** The authority of the host's file provider, through which a channel's app reads local images. */
    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }

    public void setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
    }

    @Override
    public String toString() {
        // Unset fields print as null; fileProviderAuthority is the one field left out.
        return "ShareContent{contentType=" + contentType + ", title=" + title + ", content=" + content
                + ", url=" + url + ", imgUrl=" + imgUrl + ", localImageUrl=" + localImageUrl + ", iconUrl=" + iconUrl
                + ", image=" + (image == null ? null : image.length + " bytes") + ", extraInfo=" + extraInfo
                + ", extData=" + extData + "}";
    }
}
