/*
 * Describes an offline app package by id and version, and derives from them the names of its json
 * file and its package file.
 */
package com.galdarix.smart.manufacture.entity;

public class OfflineAppInfo {
    private String appId;
    private String version;
    private String jsonFileName;
    private String offLineFileName;

    public OfflineAppInfo(String appId, String version) {
        this.appId=appId;
        this.version=version;
        // The names are computed only here, so later setAppId or setVersion calls leave them
        // unchanged. For example, id "abc" and version "1.0" give "abc.json" and "abc_1.0.amr".
        jsonFileName = appId + ".json";
        offLineFileName = appId +"_" +version+ ".amr";

    }

    public String getJsonFileName() {
        return jsonFileName;
    }

    public void setJsonFileName(String jsonFileName) {
        this.jsonFileName = jsonFileName;
    }

    public String getOffLineFileName() {
        return offLineFileName;
    }

    public void setOffLineFileName(String offLineFileName) {
        this.offLineFileName = offLineFileName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
