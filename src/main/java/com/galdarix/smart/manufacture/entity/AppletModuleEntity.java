/*
 * A named module and its applets; entity2Item turns only the name into a header row.
 */
package com.galdarix.smart.manufacture.entity;

import java.util.ArrayList;
import java.util.List;

public class AppletModuleEntity {
    private String name;
    private List<AppletEntity> applet;

    /**
     * The module's header row.
     */
    public MicroListViewItem entity2Item() {
        MicroListViewItem item = new MicroListViewItem();
        item.setHeader(true);
        item.setName(name);
        return item;
    }

    /**
     * Never returns null. A missing list yields a fresh empty one, so loops need no check, but
     * anything added to that list is not kept.
     */
    public List<AppletEntity> getApplet() {
        return applet == null ? new ArrayList<>() : applet;
    }
}
