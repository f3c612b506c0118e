/*
 * isValid passes any space without an LBS rule, records the rule's adCode under the space code,
 * then rejects the space when SpaceLocalRuleHelper reports the current location as changed for
 * that code.
 */
package com.mpaas.cdp.biz.logic.rule;

import android.text.TextUtils;

import com.mpaas.cdp.CdpLocalRule;
import com.mpaas.cdp.biz.misc.SpaceLocalRuleHelper;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceRuleInfo;
import com.mpaas.cdp.util.AdLog;

/**
 * The LBS rule: a space that carries it was fetched for the city the device was in (the rule's
 * adCode). While the device is known to be in another city, the cached space is not used, so the
 * space is fetched anew for the new place.
 */
public class LBSRuleStrategy implements IRuleStrategy {

    @Override
    public boolean isValid(SpaceInfo spaceInfo) {
        // A null space passes this rule; NullRuleStrategy is the one that rejects it.
        if (spaceInfo == null || !SpaceLocalRuleHelper.hasRule(spaceInfo.localRuleList, CdpLocalRule.LBS.name())) {
            return true;
        }
        // The cache is filled first because isLocationChanged receives only the space code and the
        // current location, not the rule.
        cacheAdCode(spaceInfo);
        SpaceLocalRuleHelper.LBSInfo current = SpaceLocalRuleHelper.getAdcode(null);
        if (SpaceLocalRuleHelper.isLocationChanged(spaceInfo.spaceCode, current)) {
            AdLog.d("LBSRuleStrategy: " + spaceInfo.spaceCode + " is for another city than " + current);
            return false;
        }
        return true;
    }

    /** Keeps the city the space's LBS rule was made for. */
    private static void cacheAdCode(SpaceInfo spaceInfo) {
        // With several LBS rules each non-empty adCode is stored in turn, so the last one wins;
        // rules with no extInfo or an empty adCode are skipped.
        for (SpaceRuleInfo rule : spaceInfo.localRuleList) {
            if (CdpLocalRule.LBS.name().equals(rule.ruleType) && rule.extInfo != null
                    && !TextUtils.isEmpty(rule.extInfo.get(SpaceLocalRuleHelper.LBS_EXTINFO_ADCODE_KEY))) {
                SpaceLocalRuleHelper.setAdCodeCache(spaceInfo.spaceCode, rule.extInfo.get(SpaceLocalRuleHelper.LBS_EXTINFO_ADCODE_KEY));
            }
        }
    }
}
