// Stand-in for the jogl internals' GLDrawableHelper: keeps the listeners of a drawable and calls
// them in the order added.
package net.java.games.jogl.impl;

import java.util.ArrayList;
import java.util.List;

import net.java.games.jogl.GLDrawable;
import net.java.games.jogl.GLEventListener;

/**
 * Forwards only init and display; jogl's helper also forwards reshape and displayChanged.
 */
public class GLDrawableHelper {
  private List<GLEventListener> listeners = new ArrayList<GLEventListener>();

  public void addGLEventListener(GLEventListener listener) {
    listeners.add(listener);
  }

  public void removeGLEventListener(GLEventListener listener) {
    listeners.remove(listener);
  }

  public void init(GLDrawable drawable) {
    for (GLEventListener listener : listeners) {
      listener.init(drawable);
    }
  }

  public void display(GLDrawable drawable) {
    for (GLEventListener listener : listeners) {
      listener.display(drawable);
    }
  }
}
