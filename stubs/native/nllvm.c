/*
 * Stand-in for the face-liveness SDK's native library "nllvm": the native setters of ModelsConfig
 * (what SilentActivity's build of the config reaches before the detector refuses its licence),
 * which store the Java fields that class declares.
 */
#include <jni.h>

#define FN(cls, name) Java_com_sensetime_ssidmobile_sdk_liveness_silent_model_config_##cls##_##name

static void set_object(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject value) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
    if (id) {
        (*env)->SetObjectField(env, obj, id, value);
    }
}

/* ModelsConfig: one String field per model path. */
#define MODEL_PATH(Name, fieldName) \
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
