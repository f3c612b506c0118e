/*
 * Bundles the license path with the model and threshold configurations. The Builder gathers the
 * three parts, build() copies their references, and check() delegates to ModelsConfig.check() and
 * then ThresholdConfig.check().
 */
package com.sensetime.ssidmobile.sdk.liveness.silent.model.config;

import com.sensetime.ssidmobile.sdk.liveness.silent.STException;

/**
 * SDK配置
 */

public class SilentConfig {

    public String licensePath;
    public ModelsConfig modelsConfig;
    public ThresholdConfig thresholdConfig;

    /**
     * Copies references, not contents, so later changes to the passed ModelsConfig or
     * ThresholdConfig objects are seen through this config.
     */
    private SilentConfig(Builder builder) {
        licensePath = builder.licensePath;
        modelsConfig = builder.modelsConfig;
        thresholdConfig = builder.thresholdConfig;
    }

    /**
     * 配置检查
     * @return true表示有效
     * @throws STException 报错
     */
    public boolean check() throws STException {
        // Models are checked first, so a missing model path throws before the thresholds are
        // looked at. licensePath is not checked, and a null modelsConfig or thresholdConfig fails
        // with NullPointerException.
        modelsConfig.check();
        thresholdConfig.check();
        return true;
    }

    public static final class Builder {
        public String licensePath;
        public ModelsConfig modelsConfig;
        public ThresholdConfig thresholdConfig;

        public Builder() {
        }

        /**
         * 授权文件路径
         * @param val 授权文件路径
         * @return Builder
         */
        public Builder withLicensePath(String val) {
            licensePath = val;
            return this;
        }

        /**
         * 模型配置
         * @param val 模型配置
         * @return Builder
         */
        public Builder withModelsConfig(ModelsConfig val) {
            modelsConfig = val;
            return this;
        }

        /**
         * 阈值配置
         * @param val 阈值配置
         * @return Builder
         */
        private Builder withThresholdConfig(ThresholdConfig val) {
            thresholdConfig = val;
            return this;
        }

        /**
         * 阈值配置
         * @param val 阈值配置
         * @return Builder
         * @deprecated 已废弃
         */
        @Deprecated
        public final Builder withCustomConfig(CustomConfig val) {
            // Stores a CustomConfig in the ThresholdConfig slot, which compiles only because
            // CustomConfig is a subtype of ThresholdConfig. Apart from assigning the public field,
            // this is the only public builder route to the thresholds.
            thresholdConfig = val;
            return this;
        }

        /**
         * 创建SilentConfig对象
         * @return SilentConfig
         */
        public SilentConfig build() {
            return new SilentConfig(this);
        }
    }
    /**
     * 阈值配置
     * @deprecated 已废弃
     */
    @Deprecated
    public final CustomConfig getCustomConfig() {
        // The cast throws ClassCastException when the native getter returns a threshold config
        // that is not a CustomConfig; a null result passes through as null.
        return (CustomConfig) getThresholdConfig();
    }

    /**
     * 授权文件路径
     */
    public native String getLicensePath();

    /**
     * 模型配置
     */
    public native ModelsConfig getModelsConfig();

    /**
     * 阈值配置
     */
    public final native ThresholdConfig getThresholdConfig();

    /**
     * 是否开启多人脸检测
     */
    public final native boolean isMultipleDetectEnable();
}
