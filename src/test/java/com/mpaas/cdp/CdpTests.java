package com.mpaas.cdp;

import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.biz.dao.impl.AdDaoImpl;
import com.mpaas.cdp.biz.logic.pool.DataPool;
import com.mpaas.cdp.biz.logic.pool.DataPoolInit;
import com.mpaas.cdp.biz.logic.pool.DataPoolWrapper;
import com.mpaas.cdp.biz.misc.TimeHelper;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts the app for the ads module's tests. Robolectric makes a new Application per test, but the
 * module's singletons live on in the JVM: their state of the last test (the memory pool, the
 * database helper, the init throttle, the receivers on the old app) is dropped first.
 */
public class CdpTests {

    /** Starts the app and waits until the module has synced its spaces from the ad server. */
    public static AppRunner start() {
        List<?> pools = ReflectionHelpers.getField(DataPool.API, "localPools");
        ReflectionHelpers.setField(pools.get(0), "spaceInfoCache", new ConcurrentHashMap<>());
        ReflectionHelpers.setField(DataPoolInit.API, "lastCheckTime", null);
        ReflectionHelpers.setField(DataPoolWrapper.API, "announcementSpaceInfoMap", new ConcurrentHashMap<>());
        ReflectionHelpers.setStaticField(AdDaoImpl.class, "dataHelper", null);
        ReflectionHelpers.setStaticField(TimeHelper.class, "myself", null);
        AppRunner runner = new AppRunner();
        runner.launch();
        AppRunner.waitFor(() -> AdDaoImpl.getInstance().getSpaceInfoList().size() > 0);
        return runner;
    }
}
