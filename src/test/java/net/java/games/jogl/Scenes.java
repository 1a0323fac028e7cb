/*
 * Holds the fixtures the tests share: colour constants as RGBA arrays of values from 0 to 255, an
 * image builder, one fixed drawing, a pixel reader and a listener that logs its calls. The tests
 * compare pixel() results with these arrays, so a constant must equal what OSMesa writes for the
 * matching draw.
 */
package net.java.games.jogl;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;

/** Images and drawing shared by the tests. */
final class Scenes {
  /**
   * Alpha is 255 because glColor3f sets alpha to 1 and drawLowerLeft clears with alpha 1.
   */
  static final int[] RED = {255, 0, 0, 255};
  static final int[] GREEN = {0, 255, 0, 255};
  static final int[] BLACK = {0, 0, 0, 255};

  static ComponentColorModel rgbaModel() {
    return new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), true, false,
                                   Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
  }

  /** A byte image laid out R, G, B, A, as OSMesa writes it. */
  static BufferedImage rgbaImage(int width, int height) {
    // A 4-pixel-wide image gets 16-byte rows with R, G, B and A at offsets 0 to 3 of each pixel.
    return new BufferedImage(rgbaModel(), Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height,
                                                                         width * 4, 4, new int[] {0, 1, 2, 3}, null),
                             false, null);
  }

  /** Clears to black and fills the lower left corner, below y = 0, with the colour. */
  static void drawLowerLeft(GL gl, int[] colour) {
    gl.glClearColor(0, 0, 0, 1);
    gl.glClear(GL.GL_COLOR_BUFFER_BIT);
    gl.glBegin(GL.GL_TRIANGLES);
    // Scales 0 to 255 down to 0 to 1, so 255 gives 1.0.
    gl.glColor3f(colour[0] / 255f, colour[1] / 255f, colour[2] / 255f);
    // The triangle covers half of the lower half of the viewport. On 8 by 8, the centre of pixel
    // (0, 0) at (-0.875, -0.875) is inside it, and the top four rows are outside.
    gl.glVertex2f(-1, -1);
    gl.glVertex2f(1, -1);
    gl.glVertex2f(-1, 0);
    gl.glEnd();
    gl.glFlush();
  }

  /** The pixel at x, y of the image; with OSMesa's default row order, row 0 is the bottom one. */
  static int[] pixel(BufferedImage image, int x, int y) {
    // A null array makes getPixel allocate a new one with one entry per band, four here.
    return image.getRaster().getPixel(x, y, (int[]) null);
  }

  /** Draws the colour and logs its calls: "i" for init, "d" for display. */
  static class Listener implements GLEventListener {
    int[] colour;
    /**
     * Tests compare this log as a whole, for example "idd" for one init and two displays.
     */
    StringBuilder calls = new StringBuilder();

    Listener(int[] colour) {
      this.colour = colour;
    }

    public void init(GLDrawable drawable) {
      calls.append('i');
    }

    public void display(GLDrawable drawable) {
      calls.append('d');
      drawLowerLeft(drawable.getGL(), colour);
    }
  }
}
