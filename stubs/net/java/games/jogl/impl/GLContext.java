// Stand-in for the jogl internals' GLContext: the fields and members that OSMesaGLContext,
// ContextHelper and OSMesaDrawableFull use.
package net.java.games.jogl.impl;

import java.awt.Component;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLCapabilities;
import net.java.games.jogl.GLCapabilitiesChooser;
import net.java.games.jogl.GLU;

public abstract class GLContext {
  protected static final boolean DEBUG = false;

  static boolean haveResetGLUProcAddressTable;
  static Object gluProcAddressTable;

  private static ThreadLocal<GLContextStack> perThreadContextStack =
    ThreadLocal.withInitial(GLContextStack::new);

  protected Component component;
  protected GLCapabilities capabilities;
  protected GLCapabilitiesChooser chooser;
  private GL gl;
  private GLU glu;

  protected Thread renderingThread;
  protected boolean noAutoRedraw;
  protected Runnable deferredReshapeAction;
  protected boolean pendingOffscreenResize;
  protected int pendingOffscreenWidth;
  protected int pendingOffscreenHeight;

  /**
   * Here shareWith is ignored, while jogl registers the new context to share objects with it. No
   * GLU is made either, so getGLU gives null until setGLU is called, whereas jogl creates one in
   * this constructor.
   */
  public GLContext(Component component,
                   GLCapabilities capabilities,
                   GLCapabilitiesChooser chooser,
                   GLContext shareWith) {
    // Stored first, since createGL may read them.
    this.component = component;
    this.capabilities = capabilities;
    this.chooser = chooser;
    gl = createGL();
  }

  protected abstract GL createGL();

  public abstract void invokeGL(Runnable redrawAction, boolean noRedrawDuringMakeCurrent, Runnable initAction);

  protected abstract boolean makeCurrent(Runnable initAction);

  protected abstract void free();

  protected abstract void destroyImpl();

  public abstract String getPlatformExtensionsString();

  protected abstract String mapToRealGLFunctionName(String glFunctionName);

  protected abstract String mapToRealGLExtensionName(String glExtensionName);

  protected abstract long dynamicLookupFunction(String glFuncName);

  protected static GLContextStack getPerThreadContextStack() {
    return perThreadContextStack.get();
  }

  public GL getGL() {
    return gl;
  }

  public void setGL(GL gl) {
    this.gl = gl;
  }

  public GLU getGLU() {
    return glu;
  }

  public void setGLU(GLU glu) {
    this.glu = glu;
  }

  // The GL of this stand-in binds its few functions directly, so there is no function or proc
  // address table to fill.
  protected void resetGLFunctionAvailability() {
  }

  void resetProcAddressTable(Object table) {
  }

  public void willSetRenderingThread() {
    // Nothing to do: without a window system no other thread holds this context.
  }

  /** Called from thread t: makes this context current on t and keeps it there across
      invokeGL calls. Called with null from that thread: releases and frees it. */
  public synchronized void setRenderingThread(Thread t, Runnable initAction) {
    GLContextStack cs = getPerThreadContextStack();
    if (t == null) {
      if (cs.peekContext() == this) {
        cs.pop();
        free();
      }
    } else if (makeCurrent(initAction)) {
      cs.push(this, initAction);
    }
    renderingThread = t;
  }

  public Thread getRenderingThread() {
    return renderingThread;
  }

  public void setNoAutoRedrawMode(boolean noAutoRedraw) {
    this.noAutoRedraw = noAutoRedraw;
  }

  public boolean getNoAutoRedrawMode() {
    return noAutoRedraw;
  }

  protected void resizeOffscreenContext(int width, int height) {
    pendingOffscreenResize = true;
    pendingOffscreenWidth = width;
    pendingOffscreenHeight = height;
  }

  protected void destroy() {
    destroyImpl();
  }
}
