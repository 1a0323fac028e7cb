// Stand-in for the jogl API's GLEventListener: the two calls that the drawables make.
package net.java.games.jogl;

/**
 * Lacks jogl's reshape and displayChanged callbacks.
 */
public interface GLEventListener {
  public void init(GLDrawable drawable);

  public void display(GLDrawable drawable);
}
