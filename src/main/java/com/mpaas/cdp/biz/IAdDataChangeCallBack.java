/*
 * Single-method listener, so an anonymous class can serve as one slot's callback of space changes.
 */
package com.mpaas.cdp.biz;

import com.mpaas.cdp.structure.SpaceInfo;

/** A registered ad slot hears that its space changed (null: fetch it again). */
public interface IAdDataChangeCallBack {

    void onChange(SpaceInfo spaceInfo);
}
