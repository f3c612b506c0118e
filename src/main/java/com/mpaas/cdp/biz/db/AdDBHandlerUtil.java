/*
 * Writes a list of spaces to the database inside one transaction, converting each to a table row
 * and inserting or updating it by spaceCode. It returns false on null input or when any write
 * throws.
 */
package com.mpaas.cdp.biz.db;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.mpaas.cdp.biz.dao.impl.AdDaoImpl;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.util.AdLog;

import java.util.List;

public class AdDBHandlerUtil {

	public static boolean insertSpaceInfoList(List<SpaceInfo> spaceInfoList) {
		if(spaceInfoList == null){
			return false;
		}
		boolean ret = true;
		/**
		 * 开启事务
		 */
		SQLiteDatabase writeDb = null;
		try {
			if(AdDaoImpl.getInstance().getDataHelper().getSpaceInfoDao()==null){
				// With no DAO nothing is written, yet the call still reports true.
				return ret;
			}
			writeDb = AdDaoImpl.getInstance().getDataHelper().getWritableDatabase();
			writeDb.beginTransaction();
			for (SpaceInfo rpcSpaceinfo : spaceInfoList) {
				AdDaoImpl.getInstance().insertOrUpdateSpaceInfo(AdMisc.convert(rpcSpaceinfo));
			}
			writeDb.setTransactionSuccessful();
		} catch (Exception e) {
			AdLog.w(e);
			ret = false;
		}catch (Throwable e){
            AdLog.w(e);
            ret = false;
        }finally {
			if (writeDb != null) {
				writeDb.endTransaction();
			}
		}
		return ret;
	}

}
