/*
 * Rejects a space whose code is null or empty; a code made only of spaces still passes.
 */
package com.mpaas.cdp.biz.logic.rule;

import com.mpaas.cdp.structure.SpaceInfo;

/** Rejects a missing space, or one without a code. */
public class NullRuleStrategy implements IRuleStrategy {

    @Override
    public boolean isValid(SpaceInfo spaceInfo) {
        return spaceInfo != null && spaceInfo.spaceCode != null && !spaceInfo.spaceCode.isEmpty();
    }
}
