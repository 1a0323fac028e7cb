/*
 * Tests how OSMesaDrawableFull manages its OSMesaGLContext. A plain display initialises the
 * listeners and frees the context afterwards. A new image size takes effect on the next display. A
 * rendering thread keeps the context current until it is set back to null. A listener that fails
 * on the rendering thread clears that thread and leaves nothing current. A nested display of a
 * second drawable gives control back to the outer context.
 */
package net.java.games.jogl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import net.java.games.jogl.impl.OSMesaGLContext;
import org.junit.jupiter.api.Test;

class OSMesaDrawableFullTest {
  /**
   * JUnit Jupiter makes a new test instance for each test method, so each test gets a fresh
   * drawable, context and red listener.
   */
  OSMesaDrawableFull drawable = new OSMesaDrawableFull();
  OSMesaGLContext context = drawable.getOSMesaGLContext();
  Scenes.Listener red = new Scenes.Listener(Scenes.RED);

  OSMesaDrawableFullTest() {
    drawable.addGLEventListener(red);
  }

  @Test
  void displayRendersIntoImageAndFreesContext() {
    BufferedImage image = Scenes.rgbaImage(8, 8);
    context.setImage(image);
    drawable.display();
    // One init and one display, each logged by the red listener.
    assertEquals("id", red.calls.toString());
    assertTrue(drawable.isInitialized());
    // With no rendering thread, the context is freed once display returns.
    assertFalse(context.isCreated());
    // The drawable keeps OSMesa's default row order, so image row 0 is the bottom row and lies
    // inside the red triangle. Row 7 is the top row, above y = 0, and stays black.
    assertArrayEquals(Scenes.RED, Scenes.pixel(image, 0, 0));
    assertArrayEquals(Scenes.BLACK, Scenes.pixel(image, 7, 7));
  }

  @Test
  void nextDisplayRendersAtNewImageSize() {
    context.setImage(Scenes.rgbaImage(8, 8));
    drawable.display();
    BufferedImage image = Scenes.rgbaImage(4, 6);
    context.setImage(image);
    drawable.display();
    // The context takes the size of the image given before the latest display.
    assertEquals(4, context.getOffscreenContextWidth());
    assertEquals(6, context.getOffscreenContextHeight());
    assertArrayEquals(Scenes.RED, Scenes.pixel(image, 0, 0));
    // Row 5 is the top row of a 6-row image, so it is outside the triangle.
    assertArrayEquals(Scenes.BLACK, Scenes.pixel(image, 3, 5));
  }

  @Test
  void renderingThreadKeepsContextCurrentUntilReleased() {
    BufferedImage image = Scenes.rgbaImage(8, 8);
    context.setImage(image);
    drawable.setRenderingThread(Thread.currentThread());
    assertSame(Thread.currentThread(), drawable.getRenderingThread());
    drawable.display();
    // The context is still current after display because the rendering thread is set.
    assertTrue(context.isCreated());
    drawable.display();
    // "idd" means init ran only on the first display: the context stayed current, so the second
    // display did not initialise again.
    assertEquals("idd", red.calls.toString());
    assertArrayEquals(Scenes.RED, Scenes.pixel(image, 0, 0));

    drawable.setRenderingThread(null);
    assertNull(drawable.getRenderingThread());
    // Setting the thread to null pops the context off this thread's stack and frees it.
    assertFalse(context.isCreated());
  }

  @Test
  void displayAfterFailureOnRenderingThreadReleasesContext() {
    context.setImage(Scenes.rgbaImage(8, 8));
    drawable.addGLEventListener(new Scenes.Listener(Scenes.RED) {
        public void display(GLDrawable d) {
          // A length of 1 means only the init 'i' has been logged, so this listener throws on the
          // first display only. After that it returns without drawing.
          if (calls.length() == 1) {
            calls.append('d');
            throw new IllegalStateException("listener failed");
          }
        }
      });
    drawable.setRenderingThread(Thread.currentThread());
    assertThrows(IllegalStateException.class, drawable::display);
    // The failure on the rendering thread also clears the rendering thread.
    assertNull(drawable.getRenderingThread());
    drawable.display();
    assertFalse(context.isCreated());

    // A stale entry on the thread's stack would be made current again after this display.
    OSMesaDrawableFull other = new OSMesaDrawableFull();
    other.getOSMesaGLContext().setImage(Scenes.rgbaImage(4, 4));
    other.display();
    assertFalse(context.isCreated());
    // red ends as "idd": its init ran only on the first display, and its display ran on both.
    assertEquals("idd", red.calls.toString());
  }

  @Test
  void nestedDisplayRestoresOuterContext() {
    OSMesaDrawableFull inner = new OSMesaDrawableFull();
    BufferedImage innerImage = Scenes.rgbaImage(4, 4);
    inner.getOSMesaGLContext().setImage(innerImage);
    inner.addGLEventListener(red);

    OSMesaDrawableFull outer = new OSMesaDrawableFull();
    BufferedImage outerImage = Scenes.rgbaImage(8, 8);
    outer.getOSMesaGLContext().setImage(outerImage);
    // This listener draws green, displays inner, then draws green again. If inner left its own
    // context current, the second draw would land in innerImage and turn it green, so the check on
    // innerImage below would fail.
    outer.addGLEventListener(new Scenes.Listener(Scenes.GREEN) {
        public void display(GLDrawable d) {
          super.display(d);
          inner.display();
          super.display(d);
        }
      });
    outer.display();
    assertArrayEquals(Scenes.GREEN, Scenes.pixel(outerImage, 0, 0));
    assertArrayEquals(Scenes.RED, Scenes.pixel(innerImage, 0, 0));
    // The outer context is freed even though inner's display ran inside it.
    assertFalse(outer.getOSMesaGLContext().isCreated());
  }
}
