package net.java.games.jogl.impl;

import net.java.games.jogl.GLCapabilities;
import net.java.games.jogl.GLDrawable;

/** Sets the GL and GLU objects of a GLDrawable at construction time
    and resets the GLU function availability once, if it has not been
    reset yet. */

public class ContextHelper {
  GLContext context;

  public ContextHelper(GLDrawable drawable) {
    // A default context used only to supply the GL and GLU objects
    context = GLContextFactory.getFactory().createGLContext(null,
							    new GLCapabilities(),
							    null, null);
    drawable.setGL(context.getGL());
    drawable.setGLU(context.getGLU());
    
    resetGLFunctionAvailability();
  }

  protected void resetGLFunctionAvailability() {
    // The flag is static on GLContext, so only the first helper ever constructed resets the GLU
    // table; every later helper skips it.
    if (!GLContext.haveResetGLUProcAddressTable) {
      context.resetProcAddressTable(GLContext.gluProcAddressTable);
      GLContext.haveResetGLUProcAddressTable = true;
    }
  }

  public void dispose() {
    context = null;
  }
}
