package com.mpaas.cdp.biz.logic.pool;

import com.mpaas.cdp.structure.SpaceInfo;

import java.util.Collection;
import java.util.List;

/** A source of spaces: memory, the database or the ad server. */
public interface IFetchPool {

    /** The spaces of the request's codes that this pool holds. */
    List<SpaceInfo> fetch(DataRequest request);

    /** Takes in spaces that came from the source named ("remote", "ui", "mem", "db"). */
    void update(List<SpaceInfo> spaceInfos, String source);

    /** Every space this pool holds. */
    Collection<? extends SpaceInfo> all();
}
