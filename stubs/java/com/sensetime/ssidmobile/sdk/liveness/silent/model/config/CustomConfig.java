// Stand-in for the face-liveness SDK's custom config: the threshold config that
// SilentConfig.Builder.withCustomConfig stores, built with the ThresholdConfig.Builder defaults.
package com.sensetime.ssidmobile.sdk.liveness.silent.model.config;

public class CustomConfig extends ThresholdConfig {

    public CustomConfig(Builder builder) {
        super(builder);
    }

    public static class Builder extends ThresholdConfig.Builder {

        @Override
        public CustomConfig build() {
            return new CustomConfig(this);
        }
    }
}
