/*
 * Persistence contract for SpaceInfoTable rows, looked up and deleted by space code. The writes,
 * deletes and the count declare SQLException, while getSpaceInfoList declares none, so callers
 * handle checked database failures only around those calls.
 */
package com.mpaas.cdp.biz.dao;

import com.mpaas.cdp.biz.db.AdDataBaseHelper;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;

import java.sql.SQLException;
import java.util.List;

/** The stored spaces, by space code. */
public interface AdDao {

    AdDataBaseHelper getDataHelper();

    boolean updateSpaceInfo(SpaceInfoTable spaceInfo) throws SQLException;

    boolean insertSpaceInfo(SpaceInfoTable spaceInfo) throws SQLException;

    boolean insertOrUpdateSpaceInfo(SpaceInfoTable spaceInfo) throws SQLException;

    List<SpaceInfoTable> getSpaceInfoList();

    void deleteSpaceInfo(String spaceCode) throws SQLException;

    long getSpaceInfoCount() throws SQLException;

    void deleteAll(Class<?> clazz) throws SQLException;
}
