/*
 * true keeps the space usable, false rejects it; each call judges one space.
 */
package com.mpaas.cdp.biz.logic.rule;

import com.mpaas.cdp.structure.SpaceInfo;

/** A local rule a cached space must pass to be used. */
public interface IRuleStrategy {

    boolean isValid(SpaceInfo spaceInfo);
}
