/*
 * preload does no work of its own; it hands the whole space to AdMisc.saveDataPretreatment.
 */
package com.mpaas.cdp.biz.logic.pool;

import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.structure.SpaceInfo;

/** Downloads the media of a fetched space ahead of its showing, when its PRELOAD rule asks. */
class DataResourcePreload {

    void preload(SpaceInfo spaceInfo) {
        AdMisc.saveDataPretreatment(spaceInfo);
    }
}
