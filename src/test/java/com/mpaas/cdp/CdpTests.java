/*
 * Base for the ads module's Robolectric tests. Before each test it clears the module's leftover
 * singleton state by reflection, installs a default request api, launches a fresh AppRunner and
 * blocks until the ad DAO holds at least one space; after each test it stops that runner. Static
 * helpers let a test open the native ad page, fetch one space by polling a callback into a list,
 * record callback results, and search a view tree.
 */
package com.mpaas.cdp;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.dao.impl.AdDaoImpl;
import com.mpaas.cdp.biz.logic.pool.DataPool;
import com.mpaas.cdp.biz.logic.pool.DataPoolInit;
import com.mpaas.cdp.biz.logic.pool.DataPoolWrapper;
import com.mpaas.cdp.biz.misc.TimeHelper;
import com.mpaas.cdp.iml.DefaultMCdpRequestApi;
import com.mpaas.cdp.structure.SpaceInfo;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.MicroDescription;
import com.alipay.mobile.framework.app.ApplicationDescription;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts the app for each of the ads module's tests and stops it after. Robolectric makes a new
 * Application per test, but the module's singletons live on in the JVM: their state of the last
 * test (the memory pool, the database helper, the init throttle, the receivers on the old app, a
 * request api a test set) is dropped first.
 */
public abstract class CdpTests {
    /**
     * Created anew by each startApp; stopApp stops this same instance.
     */
    protected AppRunner runner;

    /** Starts the app and waits until the module has synced its spaces from the ad server. */
    @Before
    public void startApp() {
        // Only the first local pool gets a fresh spaceInfoCache; an empty localPools list would
        // throw IndexOutOfBoundsException here.
        List<?> pools = ReflectionHelpers.getField(DataPool.API, "localPools");
        ReflectionHelpers.setField(pools.get(0), "spaceInfoCache", new ConcurrentHashMap<>());
        ReflectionHelpers.setField(DataPoolInit.API, "lastCheckTime", null);
        ReflectionHelpers.setField(DataPoolWrapper.API, "announcementSpaceInfoMap", new ConcurrentHashMap<>());
        // Static fields are set to null by reflection because these singletons outlive the
        // Application that Robolectric replaces for each test.
        ReflectionHelpers.setStaticField(AdDaoImpl.class, "dataHelper", null);
        ReflectionHelpers.setStaticField(TimeHelper.class, "myself", null);
        // Set before launch, so that the sync started by launch uses the default api and not one
        // that a previous test installed.
        MCdpApi.API.api().setCdpRequestApi(new DefaultMCdpRequestApi());
        runner = new AppRunner();
        runner.launch();
        // Blocks the test until the sync has stored at least one space, so every test body starts
        // with spaces in the database.
        AppRunner.waitFor(() -> AdDaoImpl.getInstance().getSpaceInfoList().size() > 0);
    }

    @After
    public void stopApp() {
        runner.stop();
    }

    /**
     * Opens the native micro-app AdPageApp (described to the host as a module's metainfo would)
     * and returns its page.
     */
    public static AdPageActivity openNativePage(AppRunner runner) {
        // The micro-app is described and loaded by hand, its page activity is registered with
        // Robolectric's package manager, and only then is the app started, so that the page it
        // opens can be resolved.
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        ApplicationDescription app = new ApplicationDescription();
        app.setAppId(AdPageApp.APP_ID);
        app.setClassName(AdPageApp.class.getName());
        Map<String, List<MicroDescription<?>>> descriptions = Collections.singletonMap("ad-test", Collections.singletonList(app));
        // The parameter class is given as Map.class because reflective lookup goes by the declared
        // parameter type; the singletonMap's runtime class would not match.
        ReflectionHelpers.callInstanceMethod(context, "load", ReflectionHelpers.ClassParameter.from(Map.class, descriptions));
        ActivityInfo page = new ActivityInfo();
        page.name = AdPageActivity.class.getName();
        page.packageName = AppRunner.app().getPackageName();
        Shadows.shadowOf(AppRunner.app().getPackageManager()).addOrUpdateActivity(page);
        // Null source app id and null params.
        context.startApp(null, AdPageApp.APP_ID, null);
        // Throws ClassCastException if the activity that settles is not an AdPageActivity.
        return (AdPageActivity) runner.settle();
    }

    /** The space of the code as the service gives it (from the cache, its media downloaded). */
    public static SpaceInfo space(String code) {
        // The list is a holder that the callback fills from whatever thread answers.
        List<SpaceInfo> got = new ArrayList<>();
        MCdpApi.API.api().getCdpAdvertisementService().getSpaceInfoByCode(code, intoOne(got));
        // onFail adds nothing, so the list gets its first element only when onSuccess has run.
        AppRunner.waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    /** A callback that keeps the space it hears; a failure adds nothing. */
    public static CdpAdvertisementService.IAdGetSingleSpaceInfoCallBack intoOne(List<SpaceInfo> got) {
        return new CdpAdvertisementService.IAdGetSingleSpaceInfoCallBack() {
            @Override
            public void onSuccess(SpaceInfo spaceInfo) {
                got.add(spaceInfo);
            }

            @Override
            public void onFail() {
            }
        };
    }

    /** A callback that keeps what it hears: the spaces, or null for a failure. */
    public static CdpAdvertisementService.IAdGetSpaceInfoCallBack into(List<List<SpaceInfo>> told) {
        // The failed space codes are dropped. For example, a success followed by a failure leaves
        // told as [spaces, null].
        return new CdpAdvertisementService.IAdGetSpaceInfoCallBack() {
            @Override
            public void onSuccess(List<SpaceInfo> spaceInfos) {
                told.add(spaceInfos);
            }

            @Override
            public void onFail(List<String> spaceCodes) {
                told.add(null);
            }
        };
    }

    /** Every view of the class in the tree, in order. */
    public static <T extends View> void collect(View view, Class<T> cls, List<T> into) {
        if (cls.isInstance(view)) {
            into.add(cls.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cls, into);
            }
        }
    }

    /** The first view of the class in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> cls) {
        // Same pre-order as collect, but it stops at the first match, which can be the root
        // itself; its children are then not visited.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
