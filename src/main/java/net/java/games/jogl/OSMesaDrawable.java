/*
 * Renders OpenGL off-screen into the pixels of a BufferedImage through the OSMesa natives. The
 * constructor creates an RGBA context, and setImage must be called before display, because display
 * reads the image's raster and setImage binds the context to its pixel storage. Images whose data
 * is a ByteBufferDataBuffer are rendered directly into that ByteBuffer. Images backed by a
 * DataBufferByte are rendered into a separately malloc'ed native block, which display copies back
 * into the image's byte array after listeners have drawn. dispose releases the context and any
 * native block.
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
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.beans.PropertyChangeListener;
import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.PrivilegedAction;

import net.java.games.jogl.impl.ContextHelper;
import net.java.games.jogl.impl.GLDrawableHelper;

/** Class embodying support for offscreen rendering via the mesa3d
    library. */

public class OSMesaDrawable implements GLDrawable {
  static {
    // Loads the native library inside doPrivileged so that loading succeeds even when calling code
    // lacks the permission under a security manager.
    AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
          System.loadLibrary("josmesa-prejsr");
          return null;
        }
      });
  }

  /**
   * Holds the registered GLEventListeners and calls their init and display.
   */
  protected GLDrawableHelper drawableHelper = new GLDrawableHelper();

  protected GL gl;
  protected GLU glu;
  /**
   * Native address from OSMesa.malloc, or 0 when none is held; it stays 0 for ByteBufferDataBuffer
   * images.
   */
  protected long buffer = 0;
  protected BufferedImage image;
  protected ContextHelper contextHelper;

  /**
   * Native context handle; 0 means creation failed or dispose has run.
   */
  protected long ctx = 0;

  public OSMesaDrawable() {
    contextHelper = new ContextHelper(this);

    // Passes 0 as sharedList, so no other context is named.
    ctx = OSMesa.OSMesaCreateContext(OSMesa.OSMESA_RGBA, 0);
    if (ctx == 0) {
      throw new GLException("Error creating device context for offscreen OpenGL context");
    }
  }

  public void setImage(BufferedImage image) {
    if (image == null) {
      throw new NullPointerException("image must not be null");
    }

    // Compares by reference: passing the image already set changes nothing and keeps the current
    // binding.
    boolean reMakeCurrent = false;
    if (image != this.image) {
      reMakeCurrent = true;
    }

    this.image = image;

    if (reMakeCurrent) {
      // Releases the block made for the previous image before a new one is allocated or the
      // context is bound elsewhere; otherwise that earlier allocation would never be freed.
      if (buffer != 0) {
        OSMesa.free(buffer);
        buffer = 0;
      }

      DataBuffer data = image.getRaster().getDataBuffer();
      // The ByteBuffer must be direct, or OSMesaMakeCurrent throws; rendering lands straight in
      // it, so no copy is needed later.
      if (data instanceof ByteBufferDataBuffer) {
        ByteBuffer dataBuf = ((ByteBufferDataBuffer) data).getData();
        if (!OSMesa.OSMesaMakeCurrent(ctx, dataBuf, GL.GL_UNSIGNED_BYTE, image.getWidth(), image.getHeight())) {
          throw new GLException("Error making context current");
        }
      } else if (data instanceof DataBufferByte) {

        // A heap byte array cannot be a native render target, so a native block of the same length
        // is allocated; an image whose byte array holds 8192 entries gets an 8192-byte block.
        buffer = OSMesa.malloc(((DataBufferByte) data).getData().length);
        if (buffer == 0) {
          throw new GLException("Error creating buffer");
        }
        if (!OSMesa.OSMesaMakeCurrent(ctx, buffer, GL.GL_UNSIGNED_BYTE, image.getWidth(), image.getHeight())) {
          throw new GLException("Error making context current");
        }
      } else {
        throw new GLException("Unsupported DataBuffer type " + data);
      }
    }
  }
  
  /**
   * Each resource is released only if held and then zeroed, so a second call frees nothing twice.
   */
  public void dispose() {
    if (ctx != 0) {
      OSMesa.OSMesaDestroyContext(ctx);
      ctx = 0;
    }

    if (buffer != 0) {
      OSMesa.free(buffer);
      buffer = 0;
    }
    contextHelper.dispose();
  }

  /**
   * Fails with NullPointerException if setImage has not been called, because image is still null.
   */
  public void display() {
    DataBuffer data = image.getRaster().getDataBuffer();

    try {
      // init is run on every call, immediately before display.
      drawableHelper.init(this);
      drawableHelper.display(this);
    } catch (RuntimeException e) {
      throw(e);
    }
    // Copy the natively rendered pixels back into the image's byte array
    if (data instanceof DataBufferByte) {
      byte[] toBuf = ((DataBufferByte) data).getData();
      // Copies exactly the byte length that was allocated for this image, so the copy stays within
      // the native block.
      OSMesa.memcpy(toBuf, buffer, toBuf.length);
    }
  }

  /**
   * Always throws; the rendering size comes from the image passed to setImage.
   */
  public void setSize(int width, int height) {
    // FIXME: support this
    throw new GLException("Not yet implemented");
  }

  public void setSize(Dimension size) {
    setSize(size.width, size.height);
  }

  public Dimension getSize() {
    return getSize(null);
  }

  public Dimension getSize(Dimension d) {
    // FIXME: support this
    throw new GLException("Not yet implemented");
  }

  // Event listener support

  public void addGLEventListener(GLEventListener listener) {
    drawableHelper.addGLEventListener(listener);
  }

  public void removeGLEventListener(GLEventListener listener) {
    drawableHelper.removeGLEventListener(listener);
  }

  // GL support

  public GL getGL() {
    return gl;
  }

  public void setGL(GL gl) {
    this.gl = gl;
  }

  // GLU support

  public GLU getGLU() {
    return glu;
  }

  public void setGLU(GLU glu) {
    this.glu = glu;
  }

  /**
   * This method and the rendering-thread, redraw, offscreen-drawable and buffer-swap methods below
   * always throw GLException.
   */
  void willSetRenderingThread() {
    throw new GLException("Not implemented");
  }

  public void setRenderingThread(Thread t) throws GLException {
    throw new GLException("Not implemented");
  }

  public Thread getRenderingThread() {
    throw new GLException("Not implemented");
  }

  public void setNoAutoRedrawMode(boolean mode) {
    throw new GLException("Not implemented");
  }

  public boolean getNoAutoRedrawMode() {
    throw new GLException("Not implemented");
  }

  // Offscreen context support

  public boolean canCreateOffscreenDrawable() {
    throw new GLException("Not implemented");
  }

  public GLPbuffer createOffscreenDrawable(GLCapabilities capabilities,
                                           int initialWidth,
                                           int initialHeight) {
    throw new GLException("Not supported");
  }

  // Only valid for GLCanvas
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

  /**
   * AWT listener registration does nothing here; only GLEventListeners are kept.
   */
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
}
