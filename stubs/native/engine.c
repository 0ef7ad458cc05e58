/*
 * Stand-in for the game's native engine (the real one is not rebuilt): the four native methods
 * of net.ixsafen.forever.MyRender. init keeps the renderer, update keeps the game running,
 * deinit releases the renderer, gain-focus does nothing.
 */
#include <jni.h>

static jobject render;

JNIEXPORT void JNICALL Java_net_ixsafen_forever_MyRender_nativeInit(JNIEnv *env, jclass cls,
		jobject r, jint width, jint height, jstring filesDir)
{
	render = (*env)->NewGlobalRef(env, r);
}

JNIEXPORT void JNICALL Java_net_ixsafen_forever_MyRender_nativeDeinit(JNIEnv *env, jclass cls)
{
	if (render != NULL) {
		(*env)->DeleteGlobalRef(env, render);
		render = NULL;
	}
}

JNIEXPORT jboolean JNICALL Java_net_ixsafen_forever_MyRender_nativeUpdate(JNIEnv *env, jclass cls)
{
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_net_ixsafen_forever_MyRender_nativeGainFocuse(JNIEnv *env, jclass cls)
{
}
