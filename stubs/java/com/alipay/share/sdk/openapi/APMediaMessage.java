// Stand-in for the Alipay share SDK's message: a media object with its title, description and
// thumbnail.
package com.alipay.share.sdk.openapi;

import java.io.Serializable;

public class APMediaMessage implements Serializable {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public String thumbUrl;
    public byte[] thumbData;

    public interface IMediaObject extends Serializable {
    }
}
