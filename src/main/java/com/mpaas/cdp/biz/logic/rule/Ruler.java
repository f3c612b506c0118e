/*
 * Combines the null, LBS and time strategies into one check: a space is kept only if every
 * strategy, in the order they were added, accepts it. Because TimeRuleStrategy drops expired
 * objects from the space as it checks it, running isValid changes the SpaceInfo that is passed in.
 */
package com.mpaas.cdp.biz.logic.rule;

import com.mpaas.cdp.structure.SpaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 对广告位进行校验中心，决定这个广告位是否应该被保留
 */
public class Ruler implements IRuleStrategy {

    private List<IRuleStrategy> strategies = new ArrayList<>();

    public Ruler() {
        strategies.add(new NullRuleStrategy());
        strategies.add(new LBSRuleStrategy());
        strategies.add(new TimeRuleStrategy());
    }

    @Override
    public boolean isValid(SpaceInfo spaceInfo) {

        if (strategies == null) {
            return true;
        }

        // Stops at the first strategy that rejects the space, so any strategy after it does not
        // run for that space.
        for (IRuleStrategy strategy : strategies) {
            if (!strategy.isValid(spaceInfo)) {
                return false;
            }
        }
        return true;
    }
}
