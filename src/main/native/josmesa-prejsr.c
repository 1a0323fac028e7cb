/* JNI library josmesa-prejsr: the native methods of net.java.games.jogl.OSMesa, each calling the
   OSMesa function of the same name. Results come back through element 0 of the array
   arguments. */

#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <GL/osmesa.h>

#define CTX(ctx) ((OSMesaContext) (intptr_t) (ctx))

JNIEXPORT jlong JNICALL
Java_net_java_games_jogl_OSMesa_OSMesaCreateContext(JNIEnv *env, jclass cls, jint format, jlong sharedList)
{
  return (jlong) (intptr_t) OSMesaCreateContext(format, CTX(sharedList));
}

JNIEXPORT jlong JNICALL
Java_net_java_games_jogl_OSMesa_OSMesaCreateContextExt(JNIEnv *env, jclass cls, jint format, jint depthBits,
                                                       jint stencilBits, jint accumBits, jlong sharedList)
{
  return (jlong) (intptr_t) OSMesaCreateContextExt(format, depthBits, stencilBits, accumBits, CTX(sharedList));
}

JNIEXPORT void JNICALL
Java_net_java_games_jogl_OSMesa_OSMesaDestroyContext(JNIEnv *env, jclass cls, jlong ctx)
{
  OSMesaDestroyContext(CTX(ctx));
}

JNIEXPORT jlong JNICALL
Java_net_java_games_jogl_OSMesa_OSMesaGetCurrentContext(JNIEnv *env, jclass cls)
{
  return (jlong) (intptr_t) OSMesaGetCurrentContext();
}

JNIEXPORT void JNICALL
Java_net_java_games_jogl_OSMesa_OSMesaGetIntegerv(JNIEnv *env, jclass cls, jint pname, jintArray params)
{
  GLint value = 0;
  OSMesaGetIntegerv(pname, &value);
  (*env)->SetIntArrayRegion(env, params, 0, 1, &value);
}

JNIEXPORT jboolean JNICALL
Java_net_java_games_jogl_OSMesa_OSMesaMakeCurrent0(JNIEnv *env, jclass cls, jlong ctx, jobject buffer,
                                                   jint type, jint width, jint height)
{
  return OSMesaMakeCurrent(CTX(ctx), (*env)->GetDirectBufferAddress(env, buffer), type, width, height);
}

JNIEXPORT jboolean JNICALL
Java_net_java_games_jogl_OSMesa_OSMesaMakeCurrent(JNIEnv *env, jclass cls, jlong ctx, jlong buffer,
                                                  jint type, jint width, jint height)
{
  return OSMesaMakeCurrent(CTX(ctx), (void *) (intptr_t) buffer, type, width, height);
}

JNIEXPORT void JNICALL
Java_net_java_games_jogl_OSMesa_OSMesaPixelStore(JNIEnv *env, jclass cls, jint pname, jint value)
{
  OSMesaPixelStore(pname, value);
}

JNIEXPORT jlong JNICALL
Java_net_java_games_jogl_OSMesa_malloc(JNIEnv *env, jclass cls, jint size)
{
  return (jlong) (intptr_t) malloc(size);
}

JNIEXPORT void JNICALL
Java_net_java_games_jogl_OSMesa_free(JNIEnv *env, jclass cls, jlong buf)
{
  free((void *) (intptr_t) buf);
}

JNIEXPORT void JNICALL
Java_net_java_games_jogl_OSMesa_memcpy(JNIEnv *env, jclass cls, jbyteArray dst, jlong src, jint size)
{
  (*env)->SetByteArrayRegion(env, dst, 0, size, (const jbyte *) (intptr_t) src);
}

/* Calls get, OSMesaGetColorBuffer or OSMesaGetDepthBuffer, and hands back the width,
   height, format (or bytes per value for the depth buffer) and address. */
static jboolean getBuffer(JNIEnv *env, GLboolean (*get)(OSMesaContext, GLint *, GLint *, GLint *, void **),
                          jlong ctx, jintArray width, jintArray height, jintArray format, jlongArray buffer)
{
  GLint w = 0, h = 0, f = 0;
  void *address = NULL;
  GLboolean result = get(CTX(ctx), &w, &h, &f, &address);
  jlong a = (jlong) (intptr_t) address;
  (*env)->SetIntArrayRegion(env, width, 0, 1, &w);
  (*env)->SetIntArrayRegion(env, height, 0, 1, &h);
  (*env)->SetIntArrayRegion(env, format, 0, 1, &f);
  (*env)->SetLongArrayRegion(env, buffer, 0, 1, &a);
  return result;
}

JNIEXPORT jboolean JNICALL
Java_net_java_games_jogl_OSMesa_OSMesaGetColorBuffer(JNIEnv *env, jclass cls, jlong ctx, jintArray width,
                                                     jintArray height, jintArray format, jlongArray buffer)
{
  return getBuffer(env, OSMesaGetColorBuffer, ctx, width, height, format, buffer);
}

JNIEXPORT jboolean JNICALL
Java_net_java_games_jogl_OSMesa_OSMesaGetDepthBuffer(JNIEnv *env, jclass cls, jlong ctx, jintArray width,
                                                     jintArray height, jintArray format, jlongArray buffer)
{
  return getBuffer(env, OSMesaGetDepthBuffer, ctx, width, height, format, buffer);
}
