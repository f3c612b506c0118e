/*
 * Rewrites the ads database file at the previous schema version with a stray row. It then checks
 * that the next DAO use rebuilds the table, sends a new init request to the ad server and stores
 * all thirteen spaces again without the stray one.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.biz.dao.impl.AdDaoImpl;
import com.mpaas.cdp.biz.db.AdDataBaseHelper;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A database of an older version is rebuilt and filled again from the ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdDatabaseTest extends CdpTests {
    @Test
    public void anOlderDatabaseIsRebuiltAndSyncedAgain() {
        // The DAO's connection is closed first so the file can be opened and edited directly.
        AdDaoImpl.getInstance().close();
        String path = AppRunner.app().getDatabasePath("mpaas_cdp.db").getPath();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues row = new ContentValues();
        row.put("spaceCode", "OLD_SPACE");
        old.insert("SpaceInfoTable", null, row);
        // One below DATABASE_VERSION makes the helper take the upgrade path on its next open.
        old.setVersion(AdDataBaseHelper.DATABASE_VERSION - 1);
        old.close();
        // The request count before the reopen marks the index where the new init request must
        // appear.
        int requests = runner.server.ads.requests().size();

        // the next use opens it: the table is made anew and the spaces are synced again
        AdDaoImpl.getInstance().getSpaceInfoList();
        AppRunner.waitFor(() -> runner.server.ads.requests().size() > requests
                && AdDaoImpl.getInstance().getSpaceInfoList().size() == 13);
        assertEquals("/mcdp/rpc/mcdp.space.init", runner.server.ads.requests().get(requests).getString("path"));
        // No stored space may carry the stray row's code.
        for (SpaceInfoTable table : AdDaoImpl.getInstance().getSpaceInfoList()) {
            assertEquals(false, "OLD_SPACE".equals(table.spaceCode));
        }
    }
}
