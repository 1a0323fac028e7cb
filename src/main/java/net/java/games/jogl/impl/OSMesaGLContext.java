/*
 * Renders OpenGL offscreen through OSMesa into a native pixel buffer and copies the pixels into
 * the byte array of a caller-supplied BufferedImage after each redraw. GL function lookup and name
 * mapping are delegated to a second, platform context that createGL builds from the same
 * capabilities and chooser. invokeGL manages the per-thread context stack and calls makeCurrent,
 * which applies any pending resize and lazily creates the native context and buffer. setImage must
 * be called before the first makeCurrent, because both makeCurrent and swapBuffers read the
 * image's data buffer.
 */
package net.java.games.jogl.impl;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.security.AccessController;
import java.security.PrivilegedAction;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLCapabilities;
import net.java.games.jogl.GLCapabilitiesChooser;
import net.java.games.jogl.GLException;
import net.java.games.jogl.OSMesa;

public class OSMesaGLContext extends GLContext {
  static {
    AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
          System.loadLibrary("josmesa-prejsr");
          return null;
        }
      });
  }
  OSMesa osmesa;
  GLContext sysContext;
  /**
   * Zero means no native OSMesa context exists; isCreated, makeCurrent and destroyImpl all test
   * for it.
   */
  long ctx = 0;
  /**
   * Native address of the render buffer, or zero when none is allocated; it is sized to the
   * image's byte array.
   */
  long imageBuffer;
  BufferedImage image;
  private int width;
  private int height;


  public OSMesaGLContext(GLCapabilities capabilities,
                         GLCapabilitiesChooser chooser,
                         GLContext shareWith) {
    super(null, capabilities, chooser, shareWith);
  }


  public OSMesa getOSMesa() { return osmesa; }

  public String getPlatformExtensionsString() {
    return sysContext.getPlatformExtensionsString();
  }

  public boolean canCreatePbufferContext() {
    return false;
  }

  public GLContext createPbufferContext(GLCapabilities capabilities, int initialWidth, int initialHeight) {
      return null;
  }

  public void bindPbufferToTexture() {
  }

  public void releasePbufferFromTexture() {
  }
  
  protected String mapToRealGLFunctionName(String glFunctionName)  { return sysContext.mapToRealGLFunctionName(glFunctionName); }
  protected String mapToRealGLExtensionName(String glExtensionName)  { return sysContext.mapToRealGLExtensionName(glExtensionName); }

  /**
   * The methods above that call sysContext need this method to have run first.
   */
  protected GL createGL() {
    sysContext = GLContextFactory.getFactory().createGLContext(component, capabilities, chooser, null);
    return sysContext.getGL();
  }

  protected boolean isOffscreen() {
      return true;
  }

  public int getOffscreenContextBufferedImageType() {
    return 0;
  }

  public int getOffscreenContextReadBuffer() {
    return 0;
  }

  public int getOffscreenContextWidth() {
    return width;
  }

  public int getOffscreenContextHeight() {
    return height;
  }

  public int getOffscreenContextPixelDataType() {
    return 0;
  }

  public boolean offscreenImageNeedsVerticalFlip() {
    return false;
  }


  public synchronized void invokeGL(Runnable redrawAction, boolean noRedrawDuringMakeCurrent, Runnable initAction) throws GLException {
    Thread invokingThread = Thread.currentThread();

    // While automatic redraw is suppressed, the action is kept so the next invokeGL can run it
    // before its own redraw.
    if (noRedrawDuringMakeCurrent && noAutoRedraw) {
        deferredReshapeAction = redrawAction;
        return;
    }

    GLContextStack cs = getPerThreadContextStack();
    GLContext currentContext = cs.peekContext();
    Runnable currentInitAction = cs.peekInitAction();

    // makeCurrentContext is true when another context, or none, is current on this thread;
    // popContextStackOnExit is true only when this context is already current, there is no
    // rendering thread and it is the only stack entry.
    boolean makeCurrentContext = (currentContext != this);
    boolean wasRenderingThread = (invokingThread == renderingThread) && (currentContext == null);
    boolean popContextStackOnExit = (!makeCurrentContext) && ((renderingThread == null) && (cs.size() == 1));    
     
    if (makeCurrentContext) {
        // The context that was current is released here and restored in the finally block.
        if (currentContext != null) {
            if (DEBUG) { System.err.println("Freeing context " + currentContext + " due to recursive makeCurrent"); }
            currentContext.free();
        }

      if (!makeCurrent(initAction)) {
          if (noRedrawDuringMakeCurrent) {
              deferredReshapeAction = redrawAction;
          }
        return;
      } else {
          if (DEBUG) { System.err.println("Making context " + this + " current"); }
      }
    }

    cs.push(this, initAction);

    // With a rendering thread the context can stay current across calls, so it is freed and made
    // current again for makeCurrent to apply the new size.
    if (pendingOffscreenResize && (renderingThread != null)) {
      cs.pop();
      free();
      if (!makeCurrent(initAction)) {
        throw new GLException("Error while resizing offscreen context");
      }
      cs.push(this, initAction);
    }

    boolean exceptionOccurred = false;
    try {
      if (deferredReshapeAction != null) {
        deferredReshapeAction.run();
        deferredReshapeAction = null;
      }

      redrawAction.run();

      swapBuffers();

    } catch (RuntimeException e) {
        exceptionOccurred = true;
        throw e;
    } finally {
        if (exceptionOccurred) {
            renderingThread = null;
            // something goes wrong in redrawAction or swapBuffers
        }
        
        // This undoes the push made before the redraw.
        if (!wasRenderingThread) {
            cs.pop();
        }
        
        if ((makeCurrentContext && !wasRenderingThread) || (popContextStackOnExit)) {
            if (popContextStackOnExit) {
                cs.pop();
            }
            if (DEBUG) { System.err.println("Freeing context " + this); }
            free();
            if ((currentContext != null) && (!popContextStackOnExit)) {
                if (DEBUG) { System.err.println("Making context " + currentContext + " current again"); }
                currentContext.makeCurrent(currentInitAction);
            }
        }      
        
    }
  }

  protected boolean makeCurrent(Runnable initAction) throws GLException {
    // The context is rebuilt only when the size actually changes, for example pending 640x480
    // against current 320x240 destroys the context and sets width 640, height 480.
    if (pendingOffscreenResize) {
      if ((pendingOffscreenWidth != width)
          || (pendingOffscreenHeight != height)) {
        if (ctx != 0) {
          destroy();
        }
        width = pendingOffscreenWidth;
        height = pendingOffscreenHeight;
        pendingOffscreenResize = false;
      }
    }

    boolean create = false;
    if (ctx == 0) {
      create();
      if (DEBUG) { System.err.println("!!! Created GL context for " + getClass().getName()); }
      create = true;
    } 
      
    // The cast requires a byte-backed image; any other raster type throws ClassCastException.
    byte[] imageData = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
    if (imageBuffer == 0) {
      // The buffer matches the array length, so a 640x480 image with four bytes per pixel gets
      // 1,228,800 bytes.
      imageBuffer = OSMesa.malloc(imageData.length);
      if (imageBuffer == 0) {
        throw new GLException("Error creating image buffer");
      }
    }

    if (!OSMesa.OSMesaMakeCurrent(ctx, imageBuffer, GL.GL_UNSIGNED_BYTE,
                                  width, height)) {
      throw new GLException("Error making context current");
    }
    // Function tables are reset and initAction is run only on the call that created the context.
    if (create) {
      resetGLFunctionAvailability();
      initAction.run();
    }
    return true;
  }

  /**
   * The platform context is released along with the OSMesa context.
   */
  protected void free() throws GLException {
    sysContext.free();
    destroy();
  }

  public void swapBuffers() throws GLException {
    // Copy the rendered pixels back into the image's byte array
    byte[] imageData = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
    // The copy length comes from the Java array, so it matches the allocation from makeCurrent
    // unless the image has changed since.
    OSMesa.memcpy(imageData, imageBuffer, imageData.length);
  }


  protected long dynamicLookupFunction(String glFuncName) {
    return sysContext.dynamicLookupFunction(glFuncName);
  }

  public boolean isCreated() {
    return (ctx != 0);
  }

  protected void create() {
    // RGBA, 16-bit depth buffer, no stencil or accum buffer, no shared context
    ctx = OSMesa.OSMesaCreateContextExt(OSMesa.OSMESA_RGBA, 16, 0, 0, 0);
    if (ctx == 0) {
      throw new GLException("Error creating device context for offscreen OpenGL context");
    }
  }
  
  /**
   * Zeroing both handles makes the next makeCurrent create a new context and allocate a new
   * buffer.
   */
  protected void destroyImpl() throws GLException {
    if (ctx != 0) {
      OSMesa.OSMesaDestroyContext(ctx);
    }
    ctx = 0;
    if (imageBuffer != 0) {
      OSMesa.free(imageBuffer);
    }
    imageBuffer = 0;
  }

  /**
   * The image's size becomes a pending resize, which the next makeCurrent applies.
   */
  public void setImage(BufferedImage image) {
    this.image = image;
    resizeOffscreenContext(image.getWidth(), image.getHeight());
  }

  public BufferedImage getImage() {
    return image;
  }
}
