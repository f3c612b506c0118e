/*
 * A single shared instance takes feedback through several overloads that all end in one
 * synchronized method. That method finds the object in the cached space, takes its behaviours from
 * BehaviorRuleMgr when stored ones exist, updates each counter, stores the list back, and
 * optionally logs an event through MdapUtil. Lookup, counting and storing run under the instance's
 * lock, so two feedbacks handled here never interleave.
 */
package com.mpaas.cdp.impl;

import android.text.TextUtils;

import com.mpaas.cdp.CdpConstant;
import com.mpaas.cdp.biz.logic.pool.DataPoolWrapper;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.biz.misc.BehaviorRuleMgr;
import com.mpaas.cdp.biz.misc.MdapUtil;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectBehavior;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.util.AdLog;
import com.mpaas.cdp.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the user did with an ad object (AdShow, AdClick, AdClose): it counts into the object's
 * behaviours, which the fatigue filter (AdMisc) reads back from memory and from BehaviorRuleMgr,
 * and it is logged.
 * <ul>
 * <li>AdShow counts the shows of a *_TIMES behaviour;</li>
 * <li>AdClick marks the object jumped (closed for CLOSE_AFTER_JUMP) and counts a *_CLICK behaviour;</li>
 * <li>AdClose marks the object closed and counts a *_CLOSE behaviour.</li>
 * </ul>
 * A daily, weekly or monthly count starts again in a new day, week or month.
 */
public class AdSpaceBehaviorManager {

    public static final String AD_SHOW = "AdShow";
    public static final String AD_CLICK = "AdClick";
    public static final String AD_CLOSE = "AdClose";

    /**
     * Created eagerly; the synchronized method locks on this one object, so feedback from all
     * threads is serialized.
     */
    private static final AdSpaceBehaviorManager INSTANCE = new AdSpaceBehaviorManager();

    public static AdSpaceBehaviorManager getInstance() {
        return INSTANCE;
    }

    public void onUserBehaviorFeedback(String behavior, String spaceCode, String objectId) {
        onUserBehaviorFeedback(behavior, spaceCode, objectId, true);
    }

    /** report: whether the feedback also goes to the behaviour log. */
    public void onUserBehaviorFeedback(String behavior, String spaceCode, String objectId, boolean report) {
        onUserBehaviorFeedback(UserBehaviorFeedbackParams.create(behavior, spaceCode, objectId), report);
    }

    public void onUserBehaviorFeedback(UserBehaviorFeedbackParams params) {
        onUserBehaviorFeedback(params, true);
    }

    /** The space was shown: its first object for a carousel (which reports its pages itself), else each one. */
    public void onUerBehaviorShow(SpaceInfo spaceInfo) {
        if (spaceInfo == null || spaceInfo.spaceObjectList == null) {
            return;
        }
        for (SpaceObjectInfo soi : spaceInfo.spaceObjectList) {
            onUserBehaviorFeedback(AD_SHOW, spaceInfo.spaceCode, soi.objectId);
            // A rotation space stops after its first object, e.g. three carousel objects record
            // only one AdShow.
            if (CdpConstant.MULTI_STYLE_ROTATION.equals(spaceInfo.multiStyle)) {
                break;
            }
        }
    }

    private synchronized void onUserBehaviorFeedback(UserBehaviorFeedbackParams params, boolean report) {
        // Feedback without a space code or object id is dropped silently: it is neither counted
        // nor logged.
        if (TextUtils.isEmpty(params.spaceCode) || TextUtils.isEmpty(params.objectId)) {
            return;
        }
        SpaceInfo spaceInfo = DataPoolWrapper.getInstance().getSpaceInfoByCodeFromCache(params.spaceCode);
        SpaceObjectInfo soi = null;
        if (spaceInfo != null && spaceInfo.spaceObjectList != null) {
            // There is no break, so if two objects share the id the last one is counted.
            for (SpaceObjectInfo candidate : spaceInfo.spaceObjectList) {
                if (params.objectId.equals(candidate.objectId)) {
                    soi = candidate;
                }
            }
        }
        if (soi != null) {
            // the stored counters are the latest; the cached object may hold the server's
            String stored = BehaviorRuleMgr.getInstance().getCacheBehaviorRule(params.spaceCode, soi);
            // A blank stored value, or the literal text null, means nothing is stored yet, so the
            // cached object's own behaviours are counted.
            List<SpaceObjectBehavior> behaviors = TextUtils.isEmpty(stored) || "null".equals(stored)
                    ? soi.behaviors : SpaceObjectBehavior.formArrays(stored);
            // When neither source has behaviours nothing is stored, but the event below is still
            // logged.
            if (behaviors != null) {
                for (SpaceObjectBehavior behavior : behaviors) {
                    count(behavior, params.behavior);
                }
                // The counted list replaces the object's own before caching, so the in-memory
                // object and BehaviorRuleMgr hold the same counts.
                soi.behaviors = behaviors;
                BehaviorRuleMgr.getInstance().cacheBehaviorRule(params.spaceCode, soi);
            }
        } else {
            // An uncached object only gets a warning; its feedback still reaches the log when
            // report is true.
            AdLog.w("feedback for an object not cached: " + params.spaceCode + " " + params.objectId);
        }
        if (report) {
            Map<String, String> ext = new HashMap<>();
            // rotationPosition defaults to -1, so the extra is sent only after setRotationPosition
            // was given 0 or more.
            if (params.rotationPosition >= 0) {
                ext.put("rotationPosition", String.valueOf(params.rotationPosition));
            }
            MdapUtil.event(params.behavior, params.objectId, params.spaceCode, ext);
        }
    }

    private static void count(SpaceObjectBehavior behavior, String action) {
        // Rules are matched by substring and suffix on the upper-cased name; a null behaviour
        // gives an empty rule that neither resets nor counts, though a click still marks it
        // jumped.
        String rule = behavior.behavior == null ? "" : behavior.behavior.toUpperCase();
        long now = TimeUtil.currentTimeMillis();
        // Any action in a new period restarts a period counter: e.g. CLOSE_EVERYDAY_TIMES at 4
        // shows, last updated yesterday, drops to 0 and then reaches 1 on today's first AdShow.
        // MULTIDAYS rules and rules without a period never reset here.
        if (rule.contains("EVERYDAY") && !AdMisc.isToday(behavior.behaviorUpdateTime)
                || rule.contains("EVERYWEEK") && !AdMisc.isThisWeek(behavior.behaviorUpdateTime)
                || rule.contains("EVERYMONTH") && !AdMisc.isThisMonth(behavior.behaviorUpdateTime)) {
            behavior.hadShowedTimes = 0;
        }
        if (AD_SHOW.equals(action) && rule.endsWith("_TIMES")) {
            behavior.hadShowedTimes++;
        } else if (AD_CLICK.equals(action)) {
            behavior.jumpedByUser = true;
            // Only CLOSE_AFTER_JUMP closes on a click; |= keeps a close that was already set.
            behavior.closedByUser |= "CLOSE_AFTER_JUMP".equals(rule);
            if (rule.endsWith("_CLICK")) {
                behavior.hadShowedTimes++;
            }
        } else if (AD_CLOSE.equals(action)) {
            behavior.closedByUser = true;
            if (rule.endsWith("_CLOSE")) {
                behavior.hadShowedTimes++;
            }
        }
        // The timestamp moves on every action, even one that counted nothing, so the next period
        // check measures from it.
        behavior.behaviorUpdateTime = now;
    }

    /** One feedback: what was done, to which object of which space, and at which carousel page. */
    public static class UserBehaviorFeedbackParams {
        String behavior;
        String spaceCode;
        String objectId;
        /**
         * -1 means no carousel page was given.
         */
        long rotationPosition = -1;

        public static UserBehaviorFeedbackParams create(String behavior, String spaceCode, String objectId) {
            UserBehaviorFeedbackParams params = new UserBehaviorFeedbackParams();
            params.behavior = behavior;
            params.spaceCode = spaceCode;
            params.objectId = objectId;
            return params;
        }

        public UserBehaviorFeedbackParams setRotationPosition(long rotationPosition) {
            this.rotationPosition = rotationPosition;
            return this;
        }
    }
}
