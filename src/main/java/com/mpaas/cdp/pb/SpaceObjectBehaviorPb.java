/*
 * Each constant's getValue is its wire number, from ALWAYS at 0 through DELIVERY_PER_DAYS at 17.
 * The names follow the pattern AdSpaceBehaviorManager matches on: EVERYDAY, EVERYWEEK and
 * EVERYMONTH mark counters that restart, and the _TIMES, _CLICK and _CLOSE endings name the action
 * that counts.
 */
package com.mpaas.cdp.pb;

import com.squareup.wire.ProtoEnum;

/** An object's fatigue behaviour, on the wire (the values of CdpBehaviorEum). */
public enum SpaceObjectBehaviorPb implements ProtoEnum {
    ALWAYS(0),
    CLOSE_AFTER_SHUT(1),
    CLOSE_AFTER_CLOSE(2),
    CLOSE_AFTER_CLICK(3),
    CLOSE_AFTER_TIMES(4),
    CLOSE_AFTER_MOMENT(5),
    CLOSE_EVERYDAY_CLICK(6),
    CLOSE_EVERYDAY_TIMES(7),
    CLOSE_EVERYDAY_CLOSE(8),
    CLOSE_AFTER_JUMP(9),
    CLOSE_MULTIDAYS_CLICK(10),
    CLOSE_MULTIDAYS_TIMES(11),
    CLOSE_MULTIDAYS_CLOSE(12),
    CLOSE_EVERYWEEK_CLICK(13),
    CLOSE_EVERYWEEK_TIMES(14),
    CLOSE_EVERYMONTH_CLICK(15),
    CLOSE_EVERYMONTH_TIMES(16),
    DELIVERY_PER_DAYS(17);

    private final int value;

    SpaceObjectBehaviorPb(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
