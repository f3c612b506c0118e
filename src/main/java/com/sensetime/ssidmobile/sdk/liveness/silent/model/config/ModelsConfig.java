/*
 * Holds seven model file paths, set either through the nested Builder or on a bare instance. The
 * Builder collects the paths in plain Java fields, and build() passes the builder to the private
 * constructor, which hands each path to a native setter. check() then reads the public fields and
 * throws on the first one that is empty. The getters and setters are all native, so values read or
 * written through them go through native code rather than only through the Java fields.
 */
package com.sensetime.ssidmobile.sdk.liveness.silent.model.config;

import android.text.TextUtils;

import com.sensetime.ssidmobile.sdk.liveness.silent.STException;

/**
 * 模型配置
 */

public class ModelsConfig {

    /**
     * Public path fields that check() reads directly; a null or empty value in any of them makes
     * validation fail.
     */
    public String hunterModelPath;
    public String augustModelPath;
    public String alignModelPath;
    public String headPoseModelPath;
    public String pageantModelPath;
    public String eyeStateModelPath;
    public String livenessModelPath;

    /**
     * Leaves every path null, so check() fails on hunterModelPath until the fields are assigned.
     */
    public ModelsConfig() {

    }

    /**
     * Passes each builder value to its native setter in declaration order instead of assigning the
     * Java field. The builder reference is not kept, so later changes to the builder do not reach
     * this object.
     */
    private ModelsConfig(Builder builder) {
        setHunterModelPath(builder.hunterModelPath);
        setAugustModelPath(builder.augustModelPath);
        setAlignModelPath(builder.alignModelPath);
        setHeadPoseModelPath(builder.headPoseModelPath);
        setPageantModelPath(builder.pageantModelPath);
        setEyeStateModelPath(builder.eyeStateModelPath);
        setLivenessModelPath(builder.livenessModelPath);
    }

    /**
     * 检查配置
     * @return true表示有效
     * @throws STException 报错
     */
    public boolean check() throws STException {
        // Paths are tested in a fixed order, and TextUtils.isEmpty treats null and "" alike. The
        // first failure throws STException with code 2 and stops, so if both hunterModelPath and
        // livenessModelPath are empty, the message names only hunterModelPath.
        if (TextUtils.isEmpty(hunterModelPath)) {
            throw new STException("hunterModelPath can not be null", 2);
        }
        if (TextUtils.isEmpty(augustModelPath)) {
            throw new STException("augustModelPath can not be null", 2);
        }
        if (TextUtils.isEmpty(alignModelPath)) {
            throw new STException("alignModelPath can not be null", 2);
        }
        if (TextUtils.isEmpty(headPoseModelPath)) {
            throw new STException("headPoseModelPath can not be null", 2);
        }
        if (TextUtils.isEmpty(pageantModelPath)) {
            throw new STException("pageantModelPath can not be null", 2);
        }
        if (TextUtils.isEmpty(eyeStateModelPath)) {
            throw new STException("eyeStateModelPath can not be null", 2);
        }
        if (TextUtils.isEmpty(livenessModelPath)) {
            throw new STException("livenessModelPath can not be null", 2);
        }
        // Reached only when all seven paths are non-empty. The method never returns false, so
        // callers must catch the exception rather than test the result.
        return true;
    }

    /**
     * Mutable collector for the paths. Each with-method stores its argument unchecked and returns
     * the same Builder for chaining, and a later call for the same path overwrites the earlier
     * value.
     */
    public static final class Builder {
        public String hunterModelPath;
        public String augustModelPath;
        public String alignModelPath;
        public String headPoseModelPath;
        public String pageantModelPath;
        public String eyeStateModelPath;
        public String livenessModelPath;

        public Builder() {
        }

        /**
         * hunterModel model文件路径
         * @param val model文件路径
         * @return Builder
         */
        public Builder withHunterModelPath(String val) {
            hunterModelPath = val;
            return this;
        }

        /**
         * augustModel model文件路径
         * @param val model文件路径
         * @return Builder
         */
        public Builder withAugustModelPath(String val) {
            augustModelPath = val;
            return this;
        }

        /**
         * alignModel model文件路径
         * @param val model文件路径
         * @return Builder
         */
        public Builder withAlignModelPath(String val) {
            alignModelPath = val;
            return this;
        }

        /**
         * headPoseModel model文件路径
         * @param val model文件路径
         * @return Builder
         */
        public Builder withHeadPoseModelPath(String val) {
            headPoseModelPath = val;
            return this;
        }

        /**
         * pageantModel model文件路径
         * @param val model文件路径
         * @return Builder
         */
        public Builder withPageantModelPath(String val) {
            pageantModelPath = val;
            return this;
        }

        /**
         * eyeStateModel model文件路径
         * @param val model文件路径
         * @return Builder
         */
        public Builder withEyeStateModelPath(String val) {
            eyeStateModelPath = val;
            return this;
        }

        /**
         * livenessModel model文件路径
         * @param val model文件路径
         * @return Builder
         */
        public Builder withLivenessModelPath(String val) {
            livenessModelPath = val;
            return this;
        }

        /**
         * 创建ModelsConfig对象
         * @return ModelsConfig
         */
        public ModelsConfig build() {
            // Nothing is validated here, so an incomplete builder still yields an object and
            // check() must be called to find a missing path. A Builder can be built more than
            // once, each time giving a new object.
            return new ModelsConfig(this);
        }
    }

    /**
     * hunterModel model文件路径
     */
    public native String getHunterModelPath();

    /**
     * hunterModel model文件路径
     */
    public native void setHunterModelPath(String hunterModelPath);

    /**
     * augustModel model文件路径
     */
    public native String getAugustModelPath();

    /**
     * augustModel model文件路径
     */
    public native void setAugustModelPath(String augustModelPath);

    /**
     * alignModel model文件路径
     */
    public native String getAlignModelPath();

    /**
     * alignModel model文件路径
     */
    public native void setAlignModelPath(String alignModelPath);

    /**
     * headPoseModel model文件路径
     */
    public native String getHeadPoseModelPath();

    /**
     * headPoseModel model文件路径
     */
    public native void setHeadPoseModelPath(String headPoseModelPath);

    /**
     * pageantModel model文件路径
     */
    public native String getPageantModelPath();

    /**
     * pageantModel model文件路径
     */
    public native void setPageantModelPath(String pageantModelPath);

    /**
     * eyeStateModel model文件路径
     */
    public native String getEyeStateModelPath();

    /**
     * eyeStateModel model文件路径
     */
    public native void setEyeStateModelPath(String eyeStateModelPath);

    /**
     * livenessModel model文件路径
     */
    public native String getLivenessModelPath();

    /**
     * livenessModel model文件路径
     */
    public native void setLivenessModelPath(String livenessModelPath);
}
