// Stand-in for the mobile framework's module metainfo base: each module's *_FrameworkMetaInfo
// class fills the map (bundle name -> descriptions) that the launcher agent reads at start.
package com.alipay.mobile.framework;

import java.util.List;
import java.util.Map;

public abstract class MetaInfoCfg {

    public abstract void initDescriptionsWithMap(Map<String, List<MicroDescription<?>>> descriptionMap);
}
