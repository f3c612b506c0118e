/*
 * Checks what the ads module has done by the time a test starts. Its first request to the ad
 * server is the space init call, and it has registered two H5 plugins with the H5 service, one
 * service-scoped and one page-scoped. The synced spaces are stored in the database. initialized()
 * hands the caller all thirteen spaces, and queryCachedSpaceInfo finds them in memory.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.config.H5PluginConfig;
import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.dao.impl.AdDaoImpl;
import com.mpaas.cdp.structure.SpaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Collections;
import java.util.List;

/** The framework starts the ads module, which syncs every space from the ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdBootstrapTest extends CdpTests {
    @Test
    public void theValveInitsTheModuleAndRegistersItsPlugins() {
        // Index 0 is the first request the test's ad server saw, so init is the module's first
        // call.
        assertEquals("/mcdp/rpc/mcdp.space.init", runner.server.ads.requests().get(0).getString("path"));
        H5Service h5 = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        // Plugins are registered asynchronously, so the test waits for at least two before listing
        // them.
        AppRunner.waitFor(() -> h5.getPluginConfigs().size() >= 2);
        List<String> plugins = new ArrayList<>();
        for (H5PluginConfig config : h5.getPluginConfigs()) {
            // Each entry is written as class@scope and the whole list is the assert message, so a
            // failure shows what was registered.
            plugins.add(config.className + "@" + config.scope);
        }
        assertTrue(plugins.toString(), plugins.contains("com.mpaas.cdp.trigger.AdH5Plugin@service"));
        assertTrue(plugins.toString(), plugins.contains("com.mpaas.cdp.trigger.AdViewH5Plugin@page"));
        // the synced spaces are in the database
        assertEquals(13, AdDaoImpl.getInstance().getSpaceInfoList().size());
    }

    @Test
    public void initializedTellsTheCallerTheSyncedSpaces() {
        List<List<SpaceInfo>> told = new ArrayList<>();
        CdpAdvertisementService service = MCdpApi.API.api().getCdpAdvertisementService();
        // CdpTests.into turns the callback into appends to told, so the first call's list is at
        // index 0.
        service.initialized(Collections.singletonMap("scene", "workshop"), CdpTests.into(told));
        AppRunner.waitFor(() -> !told.isEmpty());
        // within the sync interval the pools answer, each space once
        Set<String> codes = new HashSet<>();
        // Codes go into a set, so a repeated space would leave fewer codes than the list's 13
        // entries.
        for (SpaceInfo space : told.get(0)) {
            codes.add(space.spaceCode);
        }
        assertEquals(13, told.get(0).size());
        assertEquals(new HashSet<>(Arrays.asList("HOME_BANNER", "SHARE_BANNER", "H5_NOTICE", "H5_ORDER", "STARTPAGE",
                "SLOT_ROTATION", "FULL_LAYER", "DIALOG_AD", "BUOY_AD", "FULL_H5", "TIMED_NOTICE", "CITY_BANNER", "LOTTIE_LAYER")), codes);
        // and they are in memory
        assertNotNull(service.queryCachedSpaceInfo("H5_NOTICE"));
    }
}
