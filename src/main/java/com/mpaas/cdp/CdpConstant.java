/*
 * String constants for comparison with the string fields of a SpaceInfo, each equal to an enum
 * constant's name; for example, MULTI_STYLE_BUOY equals CdpMultiStyleEum.BUOY.name().
 */
package com.mpaas.cdp;

/**
 * The names of the content types, styles, behaviours and rules as they stand in a SpaceInfo: the
 * names of the enums (CdpContentEum, CdpMultiStyleEum, CdpBehaviorEum, CdpLocalRule) that
 * PBEnumConvertUtil gives for the server's values.
 */
public class CdpConstant {

    public static final String CONTENT_TYPE_TEXT = "TEXT";
    public static final String CONTENT_TYPE_PIC = "PIC";
    public static final String CONTENT_TYPE_PIC_TEXT = "PIC_TEXT";
    public static final String CONTENT_TYPE_URL = "URL";
    public static final String CONTENT_TYPE_HTML = "HTML";
    public static final String CONTENT_TYPE_LOTTIE = "LOTTIE";

    /**
     * One for each CdpMultiStyleEum constant.
     */
    public static final String MULTI_STYLE_ROTATION = "ROTATION";
    public static final String MULTI_STYLE_LIST = "LIST";
    public static final String MULTI_STYLE_ANNOUNCEMENT = "ANNOUNCEMENT";
    public static final String MULTI_STYLE_BANNER = "BANNER";
    public static final String MULTI_STYLE_NOTIFY = "NOTIFY";
    public static final String MULTI_STYLE_LAUNCHER = "LAUNCHER";
    public static final String MULTI_STYLE_BUOY = "BUOY";

    /**
     * Only the first nine CdpBehaviorEum names, ALWAYS through CLOSE_EVERYDAY_CLOSE, have
     * constants here.
     */
    public static final String BEHAVIOR_ALWAYS = "ALWAYS";
    public static final String BEHAVIOR_CLOSE_AFTER_SHUT = "CLOSE_AFTER_SHUT";
    public static final String BEHAVIOR_CLOSE_AFTER_CLOSE = "CLOSE_AFTER_CLOSE";
    public static final String BEHAVIOR_CLOSE_AFTER_CLICK = "CLOSE_AFTER_CLICK";
    public static final String BEHAVIOR_CLOSE_AFTER_TIMES = "CLOSE_AFTER_TIMES";
    public static final String BEHAVIOR_CLOSE_AFTER_MOMENT = "CLOSE_AFTER_MOMENT";
    public static final String BEHAVIOR_CLOSE_EVERYDAY_CLICK = "CLOSE_EVERYDAY_CLICK";
    public static final String BEHAVIOR_CLOSE_EVERYDAY_TIMES = "CLOSE_EVERYDAY_TIMES";
    public static final String BEHAVIOR_CLOSE_EVERYDAY_CLOSE = "CLOSE_EVERYDAY_CLOSE";

    /**
     * The name of CdpLocalRule.PRELOAD; LBS has no constant here.
     */
    public static final String SPACE_RULE_PRELOAD = "PRELOAD";
}
