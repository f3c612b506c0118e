/*
 * Holds one collapsible group, made of a header, its child rows and whether the group is expanded.
 */
package com.galdarix.smart.manufacture.entity;

import java.util.ArrayList;

public class ExpandableGroupEntity {

    private MsgHeaderEntity header;
    private ArrayList<MsgChildEntity> children;
    private boolean isExpand;

    public ExpandableGroupEntity(MsgHeaderEntity header, ArrayList<MsgChildEntity> children, boolean isExpand) {
        this.header = header;
        // A null list becomes an empty one, so getChildren never returns null after construction.
        // setChildren does not apply the same guard.
        if (children == null) {
            this.children = new ArrayList<>();
        } else {
            this.children = children;
        }
        this.isExpand = isExpand;
    }

    public MsgHeaderEntity getHeader() {
        return header;
    }

    public void setHeader(MsgHeaderEntity header) {
        this.header = header;
    }

    public ArrayList<MsgChildEntity> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<MsgChildEntity> children) {
        this.children = children;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
