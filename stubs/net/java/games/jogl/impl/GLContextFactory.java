// Stand-in for the jogl internals' GLContextFactory. The platform context that it makes has no
// window system: it hands out the GL that calls libOSMesa, looks functions up in libOSMesa, and
// refuses what only a window system could do.
package net.java.games.jogl.impl;

import java.awt.Component;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLCapabilities;
import net.java.games.jogl.GLCapabilitiesChooser;
import net.java.games.jogl.GLException;

public class GLContextFactory {
  private static GLContextFactory factory = new GLContextFactory();

  /**
   * Always returns this one window-less factory, while jogl picks a factory for the operating
   * system it runs on.
   */
  public static GLContextFactory getFactory() {
    return factory;
  }

  public GLContext createGLContext(Component component,
                                   GLCapabilities capabilities,
                                   GLCapabilitiesChooser chooser,
                                   GLContext shareWith) {
    return new PlatformGLContext(component, capabilities, chooser, shareWith);
  }

  static class PlatformGLContext extends GLContext {
    PlatformGLContext(Component component,
                      GLCapabilities capabilities,
                      GLCapabilitiesChooser chooser,
                      GLContext shareWith) {
      super(component, capabilities, chooser, shareWith);
    }

    protected GL createGL() {
      return new GL();
    }

    public void invokeGL(Runnable redrawAction, boolean noRedrawDuringMakeCurrent, Runnable initAction) {
      throw new GLException("No window system to render through");
    }

    protected boolean makeCurrent(Runnable initAction) {
      throw new GLException("No window system to make a context current on");
    }

    protected void free() {
    }

    protected void destroyImpl() {
    }

    public String getPlatformExtensionsString() {
      return "";
    }

    protected String mapToRealGLFunctionName(String glFunctionName) {
      return glFunctionName;
    }

    protected String mapToRealGLExtensionName(String glExtensionName) {
      return glExtensionName;
    }

    protected long dynamicLookupFunction(String glFuncName) {
      return OSMesaGetProcAddress(glFuncName);
    }

    private static native long OSMesaGetProcAddress(String funcName);
  }
}
