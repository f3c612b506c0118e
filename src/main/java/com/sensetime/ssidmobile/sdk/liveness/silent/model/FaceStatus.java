/*
 * Groups the integer face-status codes as constants on an annotation type, so a method, parameter,
 * field or local variable can be marked as holding one of these codes.
 */
package com.sensetime.ssidmobile.sdk.liveness.silent.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * With CLASS retention the annotation is kept in class files but cannot be read by reflection at
 * run time. The codes fall into separate ranges (20 to 33, 2003 to 2010, 3002 to 3003) rather than
 * one sequence, so a value should be compared against the named constants, not treated as an index
 * or ordinal.
 */
@Target({
    ElementType.METHOD,
    ElementType.PARAMETER,
    ElementType.FIELD,
    ElementType.LOCAL_VARIABLE
})
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface FaceStatus {

    /**
     * 嘴巴张开过大
     */
    int ST_PHASE_STATUS_MOUTH_OPEN_TOO_LARGE = 20;
    /**
     * 姿态角度过大
     */
    int ST_PHASE_STATUS_HEADPOSE_ANGLE_FAIL = 22;
    /**
     * 人眼存在遮挡
     */
    int ST_PHASE_STATUS_OCCLUSION_EYE = 2003;
    /**
     * 鼻子存在遮挡
     */
    int ST_PHASE_STATUS_OCCLUSION_NOSE = 2004;
    /**
     * 嘴巴存在遮挡
     */
    int ST_PHASE_STATUS_OCCLUSION_MOUTH = 2005;
    /**
     * 眉毛存在遮挡
     */
    int ST_PHASE_STATUS_OCCLUSION_BROW = 2006;
    /**
     * 眼睛闭合
     */
    int ST_PHASE_STATUS_EYES_CLOSED = 2007;
    /**
     * 人脸超出指定范围
     */
    int ST_PHASE_STATUS_OUT_OF_ROI = 2008;
    /**
     * 人脸太小
     */
    int ST_PHASE_STATUS_TOO_SMALL = 2009;
    /**
     * 人脸太大
     */
    int ST_PHASE_STATUS_TOO_LARGE = 2010;
    /**
     * 角度过大
     */
    int ST_PHASE_STATUS_ANGLE_FAIL = 3002;
    /**
     * 人脸位置无效
     */
    int ST_PHASE_STATUS_LOCATION_INVALID = 3003;
    /**
     * 图像太暗
     */
    int ST_PHASE_STATUS_LIGHT_TOO_DIM = 24;
    /**
     * 反光过度（过亮）
     */
    int ST_PHASE_STATUS_LIGHT_OVER_EXPOSURE = 25;
    /**
     * 人脸模糊
     */
    int ST_PHASE_STATUS_TOO_BLUR = 23;
    /**
     * 摄像头中出现多张人脸
     */
    int ST_PHASE_STATUS_MULTIPLE_FACE = 33;
}
