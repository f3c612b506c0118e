/*
 * Stores space records in one ORMLite table, which callers address by the spaceCode column rather
 * than the integer id. Each getInstance() call builds a new object, but the database helper sits
 * in a static field, so every instance shares one database until close() releases it. The DAO
 * reference is cached per instance. List reads turn failures into an empty list, while the other
 * operations pass SQLException on to the caller.
 */
package com.mpaas.cdp.biz.dao.impl;

import android.content.Context;
import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mpaas.cdp.biz.dao.AdDao;
import com.mpaas.cdp.biz.db.AdDataBaseHelper;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;
import com.mpaas.cdp.util.AdLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class AdDaoImpl implements AdDao {

    private static final String TAG = AdDaoImpl.class.getName();

    private static AdDataBaseHelper dataHelper;

    private final Context                     context;
    private Dao<SpaceInfoTable, Integer>      spaceInfoDao;

    public static AdDaoImpl getInstance() {
        return new AdDaoImpl(LauncherApplicationAgent.getInstance().getApplicationContext());
    }

    private AdDaoImpl(Context context) {
        this.context = context;
    }

    @Override
    public synchronized AdDataBaseHelper getDataHelper() {
        if (dataHelper == null) {
            dataHelper = new AdDataBaseHelper(context);
        }
        return dataHelper;
    }

    public Dao<SpaceInfoTable, Integer> getSpaceInfoDao() {
        if (null == spaceInfoDao) {
            spaceInfoDao = getDataHelper().getSpaceInfoDao();
        }
        return spaceInfoDao;
    }

    @Override
    public boolean updateSpaceInfo(SpaceInfoTable spaceInfo) throws SQLException {
        // Finds existing rows by spaceCode and copies the first match's id onto the argument so
        // update() targets that row. With no match nothing is written and false is returned,
        // unlike insertOrUpdateSpaceInfo, which inserts on a miss.
        List<SpaceInfoTable> spaceInfoTableList = getSpaceInfoDao().queryBuilder().where().eq("spaceCode", spaceInfo.spaceCode).query();
        if (!spaceInfoTableList.isEmpty()) {
            spaceInfo.id =spaceInfoTableList.get(0).id;
            return getSpaceInfoDao().update(spaceInfo) > 0;
        }
        return false;
    }


    @Override
    public boolean insertSpaceInfo(SpaceInfoTable spaceInfo) throws SQLException {
        return getSpaceInfoDao().create(spaceInfo) > 0;
    }

    @Override
    public boolean insertOrUpdateSpaceInfo(SpaceInfoTable spaceInfo) throws SQLException {
        List<SpaceInfoTable> spaceInfoTableList = getSpaceInfoDao().queryBuilder().where().eq("spaceCode", spaceInfo.spaceCode).query();
        if (!spaceInfoTableList.isEmpty()) {
            spaceInfo.id =spaceInfoTableList.get(0).id;
            return getSpaceInfoDao().update(spaceInfo) > 0;
        } else {
            return insertSpaceInfo(spaceInfo);
        }
    }

    @Override
    public List<SpaceInfoTable> getSpaceInfoList() {
        try {
            return getSpaceInfoDao().queryBuilder().query();
        }catch (Throwable ex){
            // Any Throwable ends up here, not only SQLException, so callers get an empty list both
            // for an empty table and for a failed read.
            Log.e(TAG, "", ex);
        }
        return new ArrayList<>();
    }

    @Override
    public void deleteSpaceInfo(String spaceCode) throws SQLException {
        DeleteBuilder<SpaceInfoTable, Integer> db = getSpaceInfoDao().deleteBuilder();
        // Removes every row carrying this spaceCode, however many there are.
        db.where().eq("spaceCode", spaceCode);
        db.delete();
    }

    @Override
    public long getSpaceInfoCount() throws SQLException {
        QueryBuilder<SpaceInfoTable, Integer> countQueryBuilder = getSpaceInfoDao().queryBuilder();
        countQueryBuilder.setCountOf(true);
        return getSpaceInfoDao().countOf(countQueryBuilder.prepare());
    }

    @Override
    public void deleteAll(Class<?> clazz) throws SQLException {
        // Clears every row of whichever table the helper maps to clazz.
        DeleteBuilder<?, ?> db = getDataHelper().getDao(clazz).deleteBuilder();
        db.delete();
    }

    public void close() {
        if (null != dataHelper) {
            try {
                dataHelper.close();
                // Nulling the shared field makes the next getDataHelper() build a fresh helper; if
                // close() throws, the old helper stays in the field.
                dataHelper = null;
            } catch (Exception e) {
                AdLog.w(e);
            }
        }
    }

}
