/*
 * Builds a 256 by 256 image whose bytes match OSMesa's RGBA output and binds it to an
 * OSMesaDrawable. It then registers a listener that clears to white and draws one triangle with
 * red, green and blue corners. display runs that listener and leaves its drawing in the image, and
 * the image is written only after display and dispose have returned.
 */
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.imageio.ImageIO;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLDrawable;
import net.java.games.jogl.GLEventListener;
import net.java.games.jogl.OSMesa;
import net.java.games.jogl.OSMesaDrawable;

/** Renders a triangle offscreen with OSMesa and writes it as a PNG to the path given. */
public class RenderTriangle {
  public static void main(String[] args) throws Exception {
    // Each row takes 256 * 4 = 1024 bytes, so the raster holds 262144 bytes in all.
    int width = 256, height = 256;
    // A byte image laid out as OSMesa writes it: R, G, B, A for each pixel.
    WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height,
                                                           width * 4, 4, new int[] {0, 1, 2, 3}, null);
    // Four byte components with alpha that is not premultiplied, one for each of the raster's four
    // bands.
    ComponentColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
                                                             true, false, Transparency.TRANSLUCENT,
                                                             DataBuffer.TYPE_BYTE);
    // The false here must agree with the colour model's premultiplied flag; BufferedImage refuses
    // a raster and model that do not fit together.
    BufferedImage image = new BufferedImage(colorModel, raster, false, null);

    OSMesaDrawable drawable = new OSMesaDrawable();
    // setImage accepts this byte RGBA layout; the drawable tests show that it refuses an
    // int-packed TYPE_INT_RGB image with a GLException.
    drawable.setImage(image);
    // Top row first, as the image stores it.
    OSMesa.OSMesaPixelStore(OSMesa.OSMESA_Y_UP, 0);
    drawable.addGLEventListener(new GLEventListener() {
        // Nothing to set up; all drawing is in display.
        public void init(GLDrawable d) {
        }

        public void display(GLDrawable d) {
          GL gl = d.getGL();
          // Pixels outside the triangle stay opaque white, 255 in all four bytes.
          gl.glClearColor(1, 1, 1, 1);
          gl.glClear(GL.GL_COLOR_BUFFER_BIT);
          // Each corner gets its own colour, and the fill blends between them. With a 256 pixel
          // viewport, x = -0.8 maps to (1 - 0.8) * 128 = 25.6, so the triangle spans about pixels
          // 26 to 230.
          gl.glBegin(GL.GL_TRIANGLES);
          gl.glColor3f(1, 0, 0);
          gl.glVertex2f(-0.8f, -0.8f);
          gl.glColor3f(0, 1, 0);
          gl.glVertex2f(0.8f, -0.8f);
          gl.glColor3f(0, 0, 1);
          gl.glVertex2f(0, 0.8f);
          gl.glEnd();
          // Makes sure the commands have run before display returns and the image is read.
          gl.glFlush();
        }
      });
    drawable.display();
    drawable.dispose();

    // There must be an output path in args[0]; without one this line throws
    // ArrayIndexOutOfBoundsException after the rendering has already happened.
    ImageIO.write(image, "png", new File(args[0]));
  }
}
