// Stand-in for the jogl API's GLDrawable: the members called through this type.
package net.java.games.jogl;

/**
 * Lacks jogl's listener, display and rendering-thread calls; only the GL and GLU accessors are
 * here.
 */
public interface GLDrawable {
  public GL getGL();

  public void setGL(GL gl);

  public GLU getGLU();

  public void setGLU(GLU glu);
}
