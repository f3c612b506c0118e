/*
 * Carries the on/off switches and numeric thresholds for the face quality and liveness checks,
 * filled from a Builder whose fields start at preset defaults. Builder setters change single
 * values, and build() passes the builder to the public constructor, which copies every field.
 * check() accepts any values, and the getters at the end are native.
 */
package com.sensetime.ssidmobile.sdk.liveness.silent.model.config;

import com.sensetime.ssidmobile.sdk.liveness.silent.STException;

/**
 * 阈值配置
 */

public class ThresholdConfig {
    /**
     * Public fields, so they can be changed after construction. They hold Java defaults (false, 0
     * and 0.0) unless a builder supplied values.
     */
    public boolean isAngleEnable;
    public boolean isEyeOcclusionEnable;
    public boolean isMouthOcclusionEnable;
    public boolean isBrowOcclusionEnable;
    public boolean isMouthOpenEnable;
    public long minDetectDuration;
    public float overDarkThreshold;
    public float overGlareThreshold;
    public float blurThreshold;
    public float livenessThreshold;
    public boolean isMultipleDetectEnable;

    /**
     * A null builder is allowed and skips all copying, leaving every switch false,
     * minDetectDuration 0 and every threshold 0.0. This differs from the Builder defaults, such as
     * true and 200. For a non-null builder, its eleven values are copied one to one.
     */
    public ThresholdConfig(Builder builder) {
        if (builder != null) {
            isAngleEnable = builder.isAngleEnable;
            isEyeOcclusionEnable = builder.isEyeOcclusionEnable;
            isMouthOcclusionEnable = builder.isMouthOcclusionEnable;
            isBrowOcclusionEnable = builder.isBrowOcclusionEnable;
            isMouthOpenEnable = builder.isMouthOpenEnable;
            minDetectDuration = builder.minDetectDuration;
            overDarkThreshold = builder.overDarkThreshold;
            overGlareThreshold = builder.overGlareThreshold;
            blurThreshold = builder.blurThreshold;
            livenessThreshold = builder.livenessThreshold;
            isMultipleDetectEnable = builder.isMultipleDetectEnable;
        }
    }

    /**
     * 配置检查
     * @return true检查通过
     * @throws STException 报错
     */
    public boolean check() throws STException {
        // No field is validated; any value, including a negative duration or threshold, passes, so
        // a call through this class never throws.
        return true;
    }

    /**
     * Non-final and with public fields, so it can be extended or have fields set directly as well
     * as through the with-methods. Each with-method returns this for chaining.
     */
    public static class Builder {

        /**
         * All five checks start enabled, so a caller only has to turn off the ones it does not
         * want.
         */
        public boolean isAngleEnable = true;
        public boolean isEyeOcclusionEnable = true;
        public boolean isMouthOcclusionEnable = true;
        public boolean isBrowOcclusionEnable = true;
        public boolean isMouthOpenEnable = true;
        /**
         * Default numbers used when no setter is called. The setters store any value unchecked;
         * for example, withBlurThreshold(-1F) keeps -1 and build() copies it.
         */
        public long minDetectDuration = 200L;
        public float overDarkThreshold = 0.2F;
        public float overGlareThreshold = 0.8F;
        public float blurThreshold = 0.44F;
        public float livenessThreshold = 0.9F;
        public boolean isMultipleDetectEnable = true;

        public Builder() {
        }

        /**
         * 是否启动检测脸角度
         * @param val true启动检测
         * @return Builder
         */
        public Builder withAngleEnable(boolean val) {
            isAngleEnable = val;
            return this;
        }

        /**
         * 是否启动眼部遮挡检测
         * @param val true启动检测
         * @return Builder
         */
        public Builder withEyeOcclusionEnable(boolean val) {
            isEyeOcclusionEnable = val;
            return this;
        }

        /**
         * 是否启动嘴部遮挡检测
         * @param val true启动检测
         * @return Builder
         */
        public Builder withMouthOcclusionEnable(boolean val) {
            isMouthOcclusionEnable = val;
            return this;
        }

        /**
         * 是否启动眉毛遮挡检测
         * @param val true启动检测
         * @return Builder
         */
        public Builder withBrowOcclusionEnable(boolean val) {
            isBrowOcclusionEnable = val;
            return this;
        }

        /**
         * 是否启动嘴巴张开检测
         * @param val true启动检测
         * @return Builder
         */
        public Builder withMouthOpenEnable(boolean val) {
            isMouthOpenEnable = val;
            return this;
        }

        /**
         * 最小检测时间
         * @param val 最小检测时间
         * @return Builder
         */
        public Builder withMinDetectDuration(long val) {
            minDetectDuration = val;
            return this;
        }

        /**
         * 过度黑暗阈值
         * @param val 过度黑暗阈值
         * @return Builder
         */
        public Builder withOverDarkThreshold(float val) {
            overDarkThreshold = val;
            return this;
        }

        /**
         * 过度耀眼阈值
         * @param val 过度耀眼阈值
         * @return Builder
         */
        public Builder withOverGlareThreshold(float val) {
            overGlareThreshold = val;
            return this;
        }

        /**
         * 过度模糊阈值
         * @param val 过度模糊阈值
         * @return Builder
         */
        public Builder withBlurThreshold(float val) {
            blurThreshold = val;
            return this;
        }

        /**
         * 活体指标阈值
         * @param val 活体指标阈值
         * @return Builder
         */
        public Builder withLivenessThreshold(float val) {
            livenessThreshold = val;
            return this;
        }
        /**
         * 是否开启多人脸检测
         * @param val true开启
         * @return Builder
         */
        public Builder withMultipleDetectEnable(boolean val) {
            isMultipleDetectEnable = val;
            return this;
        }
        /**
         * 创建ThresholdConfig对象
         * @return ThresholdConfig
         */
        public ThresholdConfig build() {
            // Each call creates a new ThresholdConfig holding a copy of the current builder
            // values, so changing the builder afterwards does not alter configs already built.
            return new ThresholdConfig(this);
        }
    }

    /**
     * 是否启动检测脸角度
     */
    public native boolean isAngleEnable();

    /**
     * 是否启动眼部遮挡检测
     */
    public native boolean isEyeOcclusionEnable();

    /**
     * 是否启动嘴部遮挡检测
     */
    public native boolean isMouthOcclusionEnable();

    /**
     * 是否启动眉毛遮挡检测
     */
    public native boolean isBrowOcclusionEnable();

    /**
     * 是否启动嘴巴张开检测
     */
    public native boolean isMouthOpenEnable();

    /**
     * 最小检测时间
     */
    public native long getMinDetectDuration();

    /**
     * 过度黑暗阈值
     */
    public native float getOverDarkThreshold();

    /**
     * 过度耀眼阈值
     */
    public native float getOverGlareThreshold();

    /**
     * 过度模糊阈值
     */
    public native float getBlurThreshold();

    /**
     * 活体指标阈值
     */
    public native float getLivenessThreshold();

    /**
     * 是否开启多人脸检测
     */
    public native boolean isMultipleDetectEnable();

}
