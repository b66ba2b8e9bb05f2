/*
 * Stand-in for the game's native library (libgame.so): the Cocos2d-x game itself is not rebuilt.
 * Loading it marks the game initialized; what the platform hands the game is logged (android.util.Log,
 * tag "libgame").
 */
#include <jni.h>
#include <stdio.h>

static void logi(JNIEnv *env, const char *msg) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "libgame"), (*env)->NewStringUTF(env, msg));
}

static void logCall(JNIEnv *env, const char *name, jint code, jstring data) {
	char msg[1024];
	const char *s = data ? (*env)->GetStringUTFChars(env, data, NULL) : NULL;
	snprintf(msg, sizeof(msg), "%s %d %s", name, code, s ? s : "null");
	if (s)
		(*env)->ReleaseStringUTFChars(env, data, s);
	logi(env, msg);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return -1;
	jclass jni = (*env)->FindClass(env, "com/lannoria/platform/LannoRiaPlatformJNI");
	if (jni == NULL)
		return -1;
	(*env)->SetStaticBooleanField(env, jni, (*env)->GetStaticFieldID(env, jni, "gameInitialized", "Z"), JNI_TRUE);
	logi(env, "loaded, game initialized");
	return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_lannoria_platform_LannoRiaPlatformJNI_onLoginBack(JNIEnv *env, jclass cls, jint code, jstring data) {
	logCall(env, "onLoginBack", code, data);
}

JNIEXPORT void JNICALL Java_com_lannoria_platform_LannoRiaPlatformJNI_onEvent(JNIEnv *env, jclass cls, jint event, jstring data) {
	logCall(env, "onEvent", event, data);
}
