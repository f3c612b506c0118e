/*
 * Serializable holder of a rule type and its string parameters; LBSRuleStrategy reads the adCode
 * from extInfo.
 */
package com.mpaas.cdp.structure;

import java.io.Serializable;
import java.util.Map;

/** A local rule of a space (CdpLocalRule's name) and its parameters. */
public class SpaceRuleInfo implements Serializable {

    public String ruleType;
    public Map<String, String> extInfo;

    @Override
    public String toString() {
        return "SpaceRuleInfo{ruleType='" + ruleType + "', extInfo=" + extInfo + '}';
    }
}
