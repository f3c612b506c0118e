/*
 * One applet of a workbench module. entity2Item copies it into a plain app row, moves id into
 * sqlId and leaves every row-kind flag false.
 */
package com.galdarix.smart.manufacture.entity;

public class AppletEntity {
    /**
     * The favourites API's id of this applet, distinct from appId.
     */
    private String id;
    private String appId;
    private String name;
    private String icon;
    private String remarks;

    public MicroListViewItem entity2Item() {
        MicroListViewItem item = new MicroListViewItem();
        item.setSqlId(id);
        item.setAppId(appId);
        item.setName(name);
        item.setIcon(icon);
        item.setRemarks(remarks);
        return item;
    }
}
