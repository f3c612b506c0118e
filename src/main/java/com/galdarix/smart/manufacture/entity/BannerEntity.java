/*
 * Holds one banner's url, exposed read-only.
 */
package com.galdarix.smart.manufacture.entity;

import java.io.Serializable;

/**
 * Serializable because the banner row travels inside the app list handed to other screens.
 */
public class BannerEntity implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
