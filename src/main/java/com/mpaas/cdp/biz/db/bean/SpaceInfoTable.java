/*
 * ORMLite maps each annotated public field to one column of the SpaceInfoTable table, so a single
 * row holds a whole space, its list-valued parts flattened into strings.
 */
package com.mpaas.cdp.biz.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A stored space; its objects, rules and extInfo are kept as JSON. */
@DatabaseTable(tableName = "SpaceInfoTable")
public class SpaceInfoTable {

    /**
     * The database assigns id on insert; the DAO's delete goes by spaceCode, not by this id.
     */
    @DatabaseField(generatedId = true)
    public int id;
    /**
     * The explicit column name equals the field name; the other fields take their field names as
     * column names.
     */
    @DatabaseField(columnName = "spaceCode")
    public String spaceCode;
    @DatabaseField
    public String appId;
    @DatabaseField
    public String viewId;
    @DatabaseField
    public String h5ViewId;
    @DatabaseField
    public String location;
    @DatabaseField
    public String multiStyle;
    @DatabaseField
    public int height;
    @DatabaseField
    public int rotationTime;
    @DatabaseField
    public int displayMaxCount;
    @DatabaseField
    public boolean close;
    @DatabaseField
    public long reqRpcTime;
    @DatabaseField
    public long modifyTime;
    @DatabaseField
    public String spaceObjectList;
    @DatabaseField
    public String localRuleList;
    @DatabaseField
    public String extInfo;
}
