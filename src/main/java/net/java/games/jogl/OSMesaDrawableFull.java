/*
 * Runs OpenGL off-screen with OSMesa by handing every rendering step to an OSMesaGLContext.
 * display passes two reusable Runnables to the context's invokeGL: one calls the helper's display
 * on the registered listeners, and the other calls init on them and then marks the drawable
 * initialized. GL and GLU objects, the rendering thread and no-auto-redraw mode are all read and
 * written on the context rather than stored here. Size control and buffer swapping throw,
 * offscreen drawables are reported as unavailable, and AWT listener registration is ignored.
 */
package net.java.games.jogl;

import java.awt.Dimension;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyListener;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeListener;

import net.java.games.jogl.impl.GLContext;
import net.java.games.jogl.impl.GLDrawableHelper;
import net.java.games.jogl.impl.OSMesaGLContext;

/** Class implementing support for off-screen rendering with OSMesa. */

public class OSMesaDrawableFull implements GLDrawable {
  /**
   * Declared as GLContext but only ever assigned an OSMesaGLContext by the constructors.
   */
  private GLContext context;
  /**
   * Keeps the GLEventListeners that InitAction and DisplayAction dispatch to.
   */
  private GLDrawableHelper drawableHelper = new GLDrawableHelper();

  /** Creates an OSMesaDrawableFull with a default GLCapabilities object
      for all platform-dependent properties. */
  public OSMesaDrawableFull() {
    // Builds a context from default GLCapabilities with both remaining arguments null.
    this(new OSMesaGLContext(new GLCapabilities(), null, null));
  }

  public OSMesaDrawableFull(OSMesaGLContext context) {
    this.context = context;
  }

  /**
   * The cast cannot fail, because the only constructor that stores a context takes an
   * OSMesaGLContext.
   */
  public OSMesaGLContext getOSMesaGLContext() {
    return (OSMesaGLContext) context;
  }

  //---------------------------------------------------------------------------
  // Painting methods
  //

  public void display() {
    // Hands over both actions, so the context can run initAction as well as displayAction; which
    // of them runs on a given call is decided inside invokeGL.
    context.invokeGL(displayAction, false, initAction);
  }

  //---------------------------------------------------------------------------
  // Size control methods
  //

  public void setSize(int width, int height) {
    // FIXME: support this
    throw new GLException("Not yet implemented");
  }

  /**
   * Delegates to the two-int overload and so always throws.
   */
  public void setSize(Dimension size) {
    setSize(size.width, size.height);
  }

  /**
   * Passes null to the overload, which always throws.
   */
  public Dimension getSize() {
    return getSize(null);
  }

  public Dimension getSize(Dimension d) {
    // FIXME: support this
    throw new GLException("Not yet implemented");
  }

  //---------------------------------------------------------------------------
  // GLEventListener methods
  //

  public void addGLEventListener(GLEventListener listener) {
    drawableHelper.addGLEventListener(listener);
  }

  public void removeGLEventListener(GLEventListener listener) {
    drawableHelper.removeGLEventListener(listener);
  }

  //---------------------------------------------------------------------------
  // GL and GLU access methods
  //

  public GL getGL() {
    // Unlike OSMesaDrawable, GL and GLU are read and written on the context rather than held here.
    return context.getGL();
  }

  public void setGL(GL gl) {
    context.setGL(gl);
  }

  public GLU getGLU() {
    return context.getGLU();
  }

  public void setGLU(GLU glu) {
    context.setGLU(glu);
  }

  //---------------------------------------------------------------------------
  // Control of rendering thread
  //

  void willSetRenderingThread() {
    // Package-private hook that forwards straight to the context.
    context.willSetRenderingThread();
  }
  
  public void setRenderingThread(Thread t) throws GLException {
    // initAction is passed so the context can run listener init for the new thread.
    context.setRenderingThread(t, initAction);
  }

  public Thread getRenderingThread() {
    return context.getRenderingThread();
  }

  public void setNoAutoRedrawMode(boolean mode) {
    context.setNoAutoRedrawMode(mode);
  }

  public boolean getNoAutoRedrawMode() {
    return context.getNoAutoRedrawMode();
  }

  //---------------------------------------------------------------------------
  // Offscreen context support
  //

  public boolean canCreateOffscreenDrawable() {
    // Reports false, consistent with createOffscreenDrawable always throwing.
    return false;
  }

  public GLPbuffer createOffscreenDrawable(GLCapabilities capabilities,
                                           int initialWidth,
                                           int initialHeight) {
    throw new GLException("Not supported");
  }

  //---------------------------------------------------------------------------
  // Only valid for GLCanvas
  //

  public boolean getAutoSwapBufferMode() {
    throw new GLException("Not implemented");
  }

  public void setAutoSwapBufferMode(boolean onOrOff) {
    throw new GLException("Not implemented");
  }

  /** Only valid for GLCanvas, and only then if setAutoSwapBufferMode
      was set to false. */
  public void swapBuffers() {
    throw new GLException("Not implemented");
  }

  //---------------------------------------------------------------------------
  // AWT listener registration is ignored
  //

  public void addComponentListener(ComponentListener x) {
  }

  public void removeComponentListener(ComponentListener x) {
  }

  public void addFocusListener(FocusListener x) {
  }

  public void removeFocusListener(FocusListener x) {
  }

  public void addHierarchyBoundsListener(HierarchyBoundsListener x) {
  }

  public void removeHierarchyBoundsListener(HierarchyBoundsListener x) {
  }

  public void addHierarchyListener(HierarchyListener x) {
  }

  public void removeHierarchyListener(HierarchyListener x) {
  }

  public void addInputMethodListener(InputMethodListener x) {
  }

  public void removeInputMethodListener(InputMethodListener x) {
  }

  public void addKeyListener(KeyListener x) {
  }

  public void removeKeyListener(KeyListener x) {
  }

  public void addMouseListener(MouseListener x) {
  }

  public void removeMouseListener(MouseListener x) {
  }

  public void addMouseMotionListener(MouseMotionListener x) {
  }

  public void removeMouseMotionListener(MouseMotionListener x) {
  }

  public void addMouseWheelListener(MouseWheelListener x) {
  }

  public void removeMouseWheelListener(MouseWheelListener x) {
  }

  public void addPropertyChangeListener(PropertyChangeListener x) {
  }

  public void removePropertyChangeListener(PropertyChangeListener x) {
  }

  public void addPropertyChangeListener(String n, PropertyChangeListener x) {
  }

  public void removePropertyChangeListener(String n, PropertyChangeListener x) {
  }

  //----------------------------------------------------------------------
  // Internals only below this point
  //

  public boolean isInitialized() {
    // Becomes true only after InitAction has run; nothing in this class sets it back to false.
    return isInitialized;
  }

  //----------------------------------------------------------------------
  // Initialization
  //

  private boolean isInitialized = false;

  // Indicates that init() should be called
  class InitAction implements Runnable {
    /**
     * Runs init on every registered listener first, then records that initialization happened.
     */
    public void run() {
      drawableHelper.init(OSMesaDrawableFull.this);
      isInitialized = true;
    }
  }
  /**
   * One instance is created per drawable and reused for each display and setRenderingThread call.
   */
  private InitAction initAction = new InitAction();

  //----------------------------------------------------------------------
  // Display
  //

  // Indicates that display() should be called.
  class DisplayAction implements Runnable {
    /**
     * Calls display on every registered listener with this drawable as argument.
     */
    public void run() {
      drawableHelper.display(OSMesaDrawableFull.this);
    }
  }
  /**
   * Single reusable instance passed to invokeGL on every display call.
   */
  private DisplayAction displayAction = new DisplayAction();
}
