/*
 * Stand-in for the face-liveness SDK's native library "nllvm": the native getters and setters of
 * ModelsConfig, SilentConfig and ThresholdConfig, which read and store the Java fields those
 * classes declare.
 */
#include <jni.h>

#define PKG "com/sensetime/ssidmobile/sdk/liveness/silent/model/config/"
#define FN(cls, name) Java_com_sensetime_ssidmobile_sdk_liveness_silent_model_config_##cls##_##name

static jfieldID field(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetFieldID(env, cls, name, sig);
}

static jobject get_object(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jfieldID id = field(env, obj, name, sig);
    return id ? (*env)->GetObjectField(env, obj, id) : NULL;
}

static void set_object(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject value) {
    jfieldID id = field(env, obj, name, sig);
    if (id) {
        (*env)->SetObjectField(env, obj, id, value);
    }
}

static jboolean get_boolean(JNIEnv *env, jobject obj, const char *name) {
    jfieldID id = field(env, obj, name, "Z");
    return id ? (*env)->GetBooleanField(env, obj, id) : JNI_FALSE;
}

static jfloat get_float(JNIEnv *env, jobject obj, const char *name) {
    jfieldID id = field(env, obj, name, "F");
    return id ? (*env)->GetFloatField(env, obj, id) : 0;
}

/* ModelsConfig: one String field per model path. */
#define MODEL_PATH(Name, fieldName) \
    JNIEXPORT jstring JNICALL FN(ModelsConfig, get##Name)(JNIEnv *env, jobject self) { \
        return (jstring) get_object(env, self, fieldName, "Ljava/lang/String;"); \
    } \
    JNIEXPORT void JNICALL FN(ModelsConfig, set##Name)(JNIEnv *env, jobject self, jstring value) { \
        set_object(env, self, fieldName, "Ljava/lang/String;", value); \
    }

MODEL_PATH(HunterModelPath, "hunterModelPath")
MODEL_PATH(AugustModelPath, "augustModelPath")
MODEL_PATH(AlignModelPath, "alignModelPath")
MODEL_PATH(HeadPoseModelPath, "headPoseModelPath")
MODEL_PATH(PageantModelPath, "pageantModelPath")
MODEL_PATH(EyeStateModelPath, "eyeStateModelPath")
MODEL_PATH(LivenessModelPath, "livenessModelPath")

/* SilentConfig */
JNIEXPORT jstring JNICALL FN(SilentConfig, getLicensePath)(JNIEnv *env, jobject self) {
    return (jstring) get_object(env, self, "licensePath", "Ljava/lang/String;");
}

JNIEXPORT jobject JNICALL FN(SilentConfig, getModelsConfig)(JNIEnv *env, jobject self) {
    return get_object(env, self, "modelsConfig", "L" PKG "ModelsConfig;");
}

JNIEXPORT jobject JNICALL FN(SilentConfig, getThresholdConfig)(JNIEnv *env, jobject self) {
    return get_object(env, self, "thresholdConfig", "L" PKG "ThresholdConfig;");
}

/* Reads the flag of the threshold config; with none set it throws, as the Java field access would. */
JNIEXPORT jboolean JNICALL FN(SilentConfig, isMultipleDetectEnable)(JNIEnv *env, jobject self) {
    jobject thresholds = get_object(env, self, "thresholdConfig", "L" PKG "ThresholdConfig;");
    if (thresholds == NULL) {
        if (!(*env)->ExceptionCheck(env)) {
            jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
            if (npe) {
                (*env)->ThrowNew(env, npe, "thresholdConfig is null");
            }
        }
        return JNI_FALSE;
    }
    return get_boolean(env, thresholds, "isMultipleDetectEnable");
}

/* ThresholdConfig: each getter reads the field of the same name. */
#define THRESHOLD_FLAG(name) \
    JNIEXPORT jboolean JNICALL FN(ThresholdConfig, name)(JNIEnv *env, jobject self) { \
        return get_boolean(env, self, #name); \
    }
#define THRESHOLD_FLOAT(Name, fieldName) \
    JNIEXPORT jfloat JNICALL FN(ThresholdConfig, get##Name)(JNIEnv *env, jobject self) { \
        return get_float(env, self, fieldName); \
    }

THRESHOLD_FLAG(isAngleEnable)
THRESHOLD_FLAG(isEyeOcclusionEnable)
THRESHOLD_FLAG(isMouthOcclusionEnable)
THRESHOLD_FLAG(isBrowOcclusionEnable)
THRESHOLD_FLAG(isMouthOpenEnable)
THRESHOLD_FLAG(isMultipleDetectEnable)
THRESHOLD_FLOAT(OverDarkThreshold, "overDarkThreshold")
THRESHOLD_FLOAT(OverGlareThreshold, "overGlareThreshold")
THRESHOLD_FLOAT(BlurThreshold, "blurThreshold")
THRESHOLD_FLOAT(LivenessThreshold, "livenessThreshold")

JNIEXPORT jlong JNICALL FN(ThresholdConfig, getMinDetectDuration)(JNIEnv *env, jobject self) {
    jfieldID id = field(env, self, "minDetectDuration", "J");
    return id ? (*env)->GetLongField(env, self, id) : 0;
}
