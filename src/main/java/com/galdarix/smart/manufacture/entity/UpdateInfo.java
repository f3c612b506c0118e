/*
 * Read-only update URL and flag; with no setters they stay null and false unless filled
 * externally.
 */
package com.galdarix.smart.manufacture.entity;

public class UpdateInfo {
    private String url;
    private boolean needUpdate;

    public String getUrl() {
        return url;
    }

    public boolean needUpdate() {
        return needUpdate;
    }
}
