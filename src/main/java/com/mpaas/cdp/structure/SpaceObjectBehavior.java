/*
 * Records what a user did with one material, how often it was shown and when that last changed;
 * formArrays parses a JSON array of these.
 */
package com.mpaas.cdp.structure;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpaceObjectBehavior implements Serializable {
    public String behavior;/*用户行为*/
    public int showTimes;/*展示的次数*/
    public boolean closedByUser;/*该内容是否被用户Close*/
    public boolean jumpedByUser;/*该内容是否被用户Jump*/
    public long behaviorUpdateTime;/*用户行为的上次更新时间*/
    public int hadShowedTimes;/*已经展示的次数*/

    @Override
    public String toString() {
        // SpaceInfo equality strips behaviorUpdateTime and hadShowedTimes from this text by their
        // labels, so keep those labels as written.
        return "SpaceObjectBehavior [behavior=" + behavior + ", showTimes=" + showTimes + ", closedByUser=" + closedByUser + ", jumpedByUser="
                + jumpedByUser + ", behaviorUpdateTime=" + behaviorUpdateTime + ", hadShowedTimes=" + hadShowedTimes + "]";
    }

    public static List<SpaceObjectBehavior> formArrays(String jsonStr) {
        List<SpaceObjectBehavior> result = new ArrayList<SpaceObjectBehavior>();
        // Null or empty input yields an empty list without reaching the parser; otherwise the list
        // comes straight from fastjson.
        if (TextUtils.isEmpty(jsonStr)) {
            return result;
        }

        return JSON.parseArray(jsonStr, SpaceObjectBehavior.class);
    }

}
