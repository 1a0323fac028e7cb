/* Stand-in native part of the jogl API (library jogl-stub): the GL calls of the stand-in GL
   class and the stand-in platform context's function look-up, each calling libOSMesa. */

#include <jni.h>
#include <stdint.h>
#include <GL/osmesa.h>

JNIEXPORT void JNICALL
Java_net_java_games_jogl_GL_glClearColor(JNIEnv *env, jobject gl, jfloat red, jfloat green, jfloat blue, jfloat alpha)
{
  glClearColor(red, green, blue, alpha);
}

JNIEXPORT void JNICALL
Java_net_java_games_jogl_GL_glClear(JNIEnv *env, jobject gl, jint mask)
{
  glClear(mask);
}

JNIEXPORT void JNICALL
Java_net_java_games_jogl_GL_glBegin(JNIEnv *env, jobject gl, jint mode)
{
  glBegin(mode);
}

JNIEXPORT void JNICALL
Java_net_java_games_jogl_GL_glColor3f(JNIEnv *env, jobject gl, jfloat red, jfloat green, jfloat blue)
{
  glColor3f(red, green, blue);
}

JNIEXPORT void JNICALL
Java_net_java_games_jogl_GL_glVertex2f(JNIEnv *env, jobject gl, jfloat x, jfloat y)
{
  glVertex2f(x, y);
}

JNIEXPORT void JNICALL
Java_net_java_games_jogl_GL_glEnd(JNIEnv *env, jobject gl)
{
  glEnd();
}

JNIEXPORT void JNICALL
Java_net_java_games_jogl_GL_glFlush(JNIEnv *env, jobject gl)
{
  glFlush();
}

JNIEXPORT jlong JNICALL
Java_net_java_games_jogl_impl_GLContextFactory_00024PlatformGLContext_OSMesaGetProcAddress(JNIEnv *env, jclass cls,
                                                                                          jstring funcName)
{
  const char *name = (*env)->GetStringUTFChars(env, funcName, NULL);
  jlong address = (jlong) (intptr_t) OSMesaGetProcAddress(name);
  (*env)->ReleaseStringUTFChars(env, funcName, name);
  return address;
}
