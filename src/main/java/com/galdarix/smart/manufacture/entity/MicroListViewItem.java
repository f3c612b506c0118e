/*
 * A mutable row tagged by flags. banner, header and title mark the special kinds, and a row with
 * none of them set is an app; favorite marks an app already among the favourites.
 */
package com.galdarix.smart.manufacture.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the workbench: the banner, a header, the all-apps title or an app. Serializable
 * because the whole list is handed to the search and edit screens.
 */
public class MicroListViewItem implements Serializable {
    /**
     * Set only on the banner row, which carries its slides in bannerDatas instead of app fields.
     */
    private boolean banner;
    /**
     * Header rows carry only a name, the module's name.
     */
    private boolean header;
    private boolean title;
    private boolean favorite;
    private String name;
    private String appId;
    private String icon;
    private String remarks;
    /**
     * The favourites API id, copied from AppletEntity.id, as opposed to appId.
     */
    private String sqlId;
    /**
     * Null on every row except the banner row. The list must itself be serializable for the row to
     * be handed to another screen.
     */
    private List<BannerEntity> bannerDatas;

    public boolean isBanner() {
        return banner;
    }

    public void setBanner(boolean banner) {
        this.banner = banner;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSqlId() {
        return sqlId;
    }

    public void setSqlId(String sqlId) {
        this.sqlId = sqlId;
    }

    public List<BannerEntity> getBannerDatas() {
        return bannerDatas;
    }

    public void setBannerDatas(List<BannerEntity> bannerDatas) {
        this.bannerDatas = bannerDatas;
    }
}
