// Stand-in for the jogl API's GL: the constants and calls that the example and tests use. Each
// call goes to the function of the same name in libOSMesa (stubs/native/jogl-stub.c), so it acts on the
// OSMesa context current on the calling thread.
package net.java.games.jogl;

public class GL {
  static {
    System.loadLibrary("jogl-stub");
  }

  public static final int GL_UNSIGNED_BYTE = 0x1401;
  public static final int GL_COLOR_BUFFER_BIT = 0x4000;
  public static final int GL_TRIANGLES = 0x0004;

  public native void glClearColor(float red, float green, float blue, float alpha);

  public native void glClear(int mask);

  public native void glBegin(int mode);

  public native void glColor3f(float red, float green, float blue);

  public native void glVertex2f(float x, float y);

  public native void glEnd();

  public native void glFlush();
}
