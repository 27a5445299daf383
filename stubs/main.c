/*
 * Stand-in for the game's native library (libmain): the game itself is not rebuilt. Each native
 * method of Re7Activity that the app calls logs its name and arguments through android.util.Log,
 * so the calls can be followed in the log; the stand-in draws no cursor.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define FN(name) Java_ch_plum_re7recomp_Re7Activity_##name

static void say(JNIEnv *env, const char *fmt, ...) {
    char buf[256];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (!log) return;
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "RE7Native");
    jstring msg = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

JNIEXPORT void JNICALL FN(nativeBindHost)(JNIEnv *env, jclass c) {
    say(env, "nativeBindHost");
}

JNIEXPORT void JNICALL FN(nativeSetPad)(JNIEnv *env, jclass c, jint buttons, jint lx, jint ly,
                                        jint rx, jint ry, jint lt, jint rt) {
    say(env, "nativeSetPad %d %d %d %d %d %d %d", buttons, lx, ly, rx, ry, lt, rt);
}

JNIEXPORT void JNICALL FN(nativeTap)(JNIEnv *env, jclass c, jfloat x, jfloat y) {
    say(env, "nativeTap %.3f %.3f", x, y);
}

JNIEXPORT void JNICALL FN(nativeLook)(JNIEnv *env, jclass c, jfloat dx, jfloat dy) {
    say(env, "nativeLook %.1f %.1f", dx, dy);
}

JNIEXPORT void JNICALL FN(nativeKey)(JNIEnv *env, jclass c, jint scancode, jboolean down) {
    say(env, "nativeKey %d %s", scancode, down ? "down" : "up");
}

JNIEXPORT void JNICALL FN(nativeMouseMove)(JNIEnv *env, jclass c, jfloat dx, jfloat dy,
                                           jboolean relative) {
    say(env, "nativeMouseMove %.1f %.1f %s", dx, dy, relative ? "relative" : "absolute");
}

JNIEXPORT void JNICALL FN(nativeMouseButton)(JNIEnv *env, jclass c, jint button, jboolean down) {
    say(env, "nativeMouseButton %d %s", button, down ? "down" : "up");
}

JNIEXPORT void JNICALL FN(nativeMouseWheel)(JNIEnv *env, jclass c, jint notches) {
    say(env, "nativeMouseWheel %d", notches);
}

JNIEXPORT jboolean JNICALL FN(nativeCursorShown)(JNIEnv *env, jclass c) {
    say(env, "nativeCursorShown");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL FN(nativeSetRumbleMode)(JNIEnv *env, jclass c, jint mode) {
    say(env, "nativeSetRumbleMode %d", mode);
}

JNIEXPORT void JNICALL FN(nativeSetMouseSens)(JNIEnv *env, jclass c, jfloat sens) {
    say(env, "nativeSetMouseSens %.2f", sens);
}
