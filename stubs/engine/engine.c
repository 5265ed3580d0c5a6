/*
 * Stand-in for the game's native engine (an engine and renderer, not rebuilt here).
 * It implements the native methods of org.weldavel.zjydy.NativeFunc that the Java code calls,
 * writes each call and its arguments as one line to stderr (and, when ENGINE_LOG names a file, to
 * that file too), and returns plain values: InitEngine 1, touch and gesture calls false, small frame values.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(name) Java_org_weldavel_zjydy_NativeFunc_##name

static void say(const char *fmt, ...) {
	va_list ap;
	const char *path = getenv("ENGINE_LOG");
	FILE *log = path ? fopen(path, "a") : NULL;
	va_start(ap, fmt);
	fprintf(stderr, "engine: ");
	vfprintf(stderr, fmt, ap);
	fputc('\n', stderr);
	va_end(ap);
	if (log) {
		va_start(ap, fmt);
		vfprintf(log, fmt, ap);
		fputc('\n', log);
		va_end(ap);
		fclose(log);
	}
}

/* Writes a Java string argument; a null one is written as "null". */
static void sayStr(JNIEnv *env, const char *fmt, jstring s, jstring t, jstring u) {
	jstring in[3] = {s, t, u};
	const char *c[3];
	int i;
	for (i = 0; i < 3; i++)
		c[i] = in[i] ? (*env)->GetStringUTFChars(env, in[i], NULL) : "null";
	say(fmt, c[0], c[1], c[2]);
	for (i = 0; i < 3; i++)
		if (in[i]) (*env)->ReleaseStringUTFChars(env, in[i], c[i]);
}

JNIEXPORT jint JNICALL FN(InitEngine)(JNIEnv *env, jclass cls, jint w, jint h, jint lang, jboolean gl2,
		jstring res, jstring rec, jstring so, jstring channel, jint program, jint prod) {
	sayStr(env, "InitEngine res=%s rec=%s so=%s", res, rec, so);
	sayStr(env, "InitEngine channel=%s", channel, NULL, NULL);
	say("InitEngine %d %d lang=0x%x gl2=%d program=%d product=%d", w, h, lang, gl2, program, prod);
	return 1;
}

JNIEXPORT void JNICALL FN(DestroyEngine)(JNIEnv *env, jclass cls) { say("DestroyEngine"); }
JNIEXPORT void JNICALL FN(Resize)(JNIEnv *env, jclass cls, jint w, jint h) { say("Resize %d %d", w, h); }
JNIEXPORT void JNICALL FN(Process)(JNIEnv *env, jclass cls) { say("Process"); }
JNIEXPORT void JNICALL FN(GameDataSetProcess)(JNIEnv *env, jclass cls) { say("GameDataSetProcess"); }
JNIEXPORT void JNICALL FN(Render)(JNIEnv *env, jclass cls) { say("Render"); }
JNIEXPORT void JNICALL FN(SetPause)(JNIEnv *env, jclass cls, jboolean pause) { say("SetPause %d", pause); }
JNIEXPORT jint JNICALL FN(GetFrameInterval)(JNIEnv *env, jclass cls) { say("GetFrameInterval"); return 33; }

JNIEXPORT jboolean JNICALL FN(OnTouchEvent)(JNIEnv *env, jclass cls, jint action, jfloat x, jfloat y,
		jlong time, jlong down, jint index) {
	say("OnTouchEvent %d %.1f %.1f %d", action, x, y, index);
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(OnDoubleTap)(JNIEnv *env, jclass cls, jint action, jfloat x, jfloat y,
		jlong time, jlong down) {
	say("OnDoubleTap %d %.1f %.1f", action, x, y);
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(OnFling)(JNIEnv *env, jclass cls, jint a1, jfloat x1, jfloat y1, jlong t1,
		jlong d1, jint a2, jfloat x2, jfloat y2, jlong t2, jlong d2, jfloat vx, jfloat vy) {
	say("OnFling %.1f %.1f %.1f %.1f", x1, y1, x2, y2);
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(OnSingleTap)(JNIEnv *env, jclass cls, jint action, jfloat x, jfloat y,
		jlong time, jlong down) {
	say("OnSingleTap %d %.1f %.1f", action, x, y);
	return JNI_FALSE;
}

JNIEXPORT void JNICALL FN(OnLongPress)(JNIEnv *env, jclass cls, jint action, jfloat x, jfloat y,
		jlong time, jlong down) {
	say("OnLongPress %d %.1f %.1f", action, x, y);
}

JNIEXPORT void JNICALL FN(OnScale)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jlong time, jlong reserved,
		jfloat scale) {
	say("OnScale %.1f %.1f %.1f", x, y, scale);
}

JNIEXPORT void JNICALL FN(OnLogin)(JNIEnv *env, jclass cls, jint flag, jstring uid, jstring token) {
	char fmt[64];
	snprintf(fmt, sizeof fmt, "OnLogin %d %%s %%s", flag);
	sayStr(env, fmt, uid, token, NULL);
}

JNIEXPORT void JNICALL FN(OnInputString)(JNIEnv *env, jclass cls, jstring text, jboolean ret) {
	char fmt[64];
	snprintf(fmt, sizeof fmt, "OnInputString %d %%s", ret);
	sayStr(env, fmt, text, NULL, NULL);
}

JNIEXPORT void JNICALL FN(OnShareSucc)(JNIEnv *env, jclass cls, jint flag) { say("OnShareSucc %d", flag); }
