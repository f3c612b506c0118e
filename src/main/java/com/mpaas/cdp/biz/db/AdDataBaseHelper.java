/*
 * Opens the local space database at a fixed schema version and builds its single table. Upgrading
 * from any version below the current one drops that table and recreates it empty, then schedules a
 * background task that runs the init query again to refill it. The table's DAO is created lazily
 * and cleared on close(), so the next access rebuilds it.
 */
package com.mpaas.cdp.biz.db;

import android.content.Context;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;
import com.mpaas.cdp.biz.logic.pool.DataPoolManager;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.util.AdLog;

import java.sql.SQLException;

public class AdDataBaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * 如果有升级,则 1.把下面的数据库版本号需要修改 2.onUpgrade方法数据升级处理
     */
    public static final int    DATABASE_VERSION             = 6;
    private static final String DATABASE_NAME   = "mpaas_cdp.db";
    private Dao<SpaceInfoTable, Integer>      spaceInfoDao;

    public AdDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource source) {
        try {
            AdLog.i("ad db onCreate");
            // 使用 helper 自身的 connectionSource
            TableUtils.createTable(connectionSource, SpaceInfoTable.class);
        } catch (SQLException e) {
            AdLog.w(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Existing rows are discarded rather than migrated; for example, a database at version 5
        // loses all cached spaces and waits for the re-init below.
        if (oldVersion < 6) {
            AdLog.i("ad db onUpgrade start");
            // Cleared before the table is dropped, so the flag is already false while the table is
            // empty; the task below is scheduled even if the drop failed.
            AdExecutorService.setIsInitCompleted(false);
            try {
                TableUtils.dropTable(connectionSource, SpaceInfoTable.class, true);
                onCreate(sqLiteDatabase, connectionSource);
            } catch (SQLException e) {
                AdLog.e(e);
            }
            AdExecutorService.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // With null extra info and no callback, the result only flows into the data
                    // pool as remote data, and the database pool writes it back into this table.
                    DataPoolManager.API.initialSpaceInfo(null, null);
                    AdLog.i("ad db onUpgrade finish");
                }
            });


        }
    }

    @Override
    public void close() {
        super.close();
        // Clearing the cached DAO forces getSpaceInfoDao() to call getDao() again if the helper is
        // used after closing.
        this.spaceInfoDao = null;

        try {
            getConnectionSource().close();
        } catch (SQLException e) {
            logger.error("", e);
        }
    }

    /*************************** 管理需要自定义数据库操作的 BEGIN ***************************/
    public Dao<SpaceInfoTable, Integer> getSpaceInfoDao(){
        if (null == spaceInfoDao) {
            spaceInfoDao =getDao(SpaceInfoTable.class);
        }
        return spaceInfoDao;
    }

    /*************************** 管理需要自定义数据库操作的 END *****************************/

}
