/*
 * Filters by delivery time: removes from the space every object whose gmtEnd is earlier than the
 * current time. It always accepts the space itself, even when every object has been removed.
 */
package com.mpaas.cdp.biz.logic.rule;

import com.mpaas.cdp.structure.SpaceInfo;

/**
 * 基于广告投放时间进行广告位过滤
 */
public class TimeRuleStrategy  implements  IRuleStrategy  {

    @Override
    public boolean isValid(SpaceInfo spaceInfo) {
        if (spaceInfo.spaceObjectList == null) {
            //直接返回true
            return true;
        }
        // Walks the list from the end so that removing index i does not shift items that have not
        // been checked yet. The time is read again for each item.
        for (int i = spaceInfo.spaceObjectList.size() - 1; i >= 0; i--) {
            if(spaceInfo.spaceObjectList.get(i).gmtEnd  < System.currentTimeMillis()){
                spaceInfo.spaceObjectList.remove(i);
            }
        }
        return true;
    }
}
