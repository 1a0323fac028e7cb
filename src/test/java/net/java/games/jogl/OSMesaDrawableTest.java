/*
 * Tests OSMesaDrawable, which renders into whatever image setImage last bound. One test follows a
 * drawable as it is rebound and its listeners change. One renders into an image backed by a direct
 * ByteBuffer through ByteBufferDataBuffer and reads the bytes straight from that buffer. One
 * checks that a null image or an int-packed image is refused.
 */
package net.java.games.jogl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class OSMesaDrawableTest {
  @Test
  void displayCopiesListenerDrawingIntoImage() {
    OSMesaDrawable drawable = new OSMesaDrawable();
    BufferedImage image = Scenes.rgbaImage(8, 8);
    drawable.setImage(image);
    Scenes.Listener red = new Scenes.Listener(Scenes.RED);
    drawable.addGLEventListener(red);
    drawable.display();
    assertArrayEquals(Scenes.RED, Scenes.pixel(image, 0, 0));
    // Row 7 is the top row in the default row order, outside the triangle.
    assertArrayEquals(Scenes.BLACK, Scenes.pixel(image, 7, 7));

    // The same image again keeps the binding; init runs on every display.
    drawable.setImage(image);
    drawable.display();
    // Unlike OSMesaDrawableFull, which logs "idd" over two displays, this drawable runs init again
    // on every display.
    assertEquals("idid", red.calls.toString());

    // Another image is bound in place of the first, and a removed listener no longer runs.
    BufferedImage other = Scenes.rgbaImage(4, 4);
    drawable.setImage(other);
    Scenes.Listener green = new Scenes.Listener(Scenes.GREEN);
    drawable.addGLEventListener(green);
    drawable.removeGLEventListener(red);
    drawable.display();
    assertEquals("idid", red.calls.toString());
    assertArrayEquals(Scenes.GREEN, Scenes.pixel(other, 0, 0));
    // The first image keeps its red pixels; binding another image does not clear it.
    assertArrayEquals(Scenes.RED, Scenes.pixel(image, 0, 0));

    drawable.dispose();
    // A second dispose must not throw.
    drawable.dispose();
  }

  @Test
  void rendersStraightIntoByteBufferImage() {
    // 8 * 8 pixels at 4 bytes each: 256 bytes.
    ByteBuffer bytes = ByteBuffer.allocateDirect(8 * 8 * 4);
    // Pixel stride 4, row stride 32 and band offsets 0 to 3, so bytes 0 to 3 of the buffer are
    // pixel (0, 0).
    PixelInterleavedSampleModel layout = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, 8, 8, 4, 8 * 4,
                                                                          new int[] {0, 1, 2, 3});
    BufferedImage image = new BufferedImage(Scenes.rgbaModel(), Raster.createWritableRaster(
        layout, new ByteBufferDataBuffer(bytes, 8 * 8 * 4), null), false, null);
    OSMesaDrawable drawable = new OSMesaDrawable();
    drawable.setImage(image);
    drawable.addGLEventListener(new Scenes.Listener(Scenes.RED));
    drawable.display();
    // Reads the direct buffer itself, which shows OSMesa wrote into that memory. 255 needs a cast
    // because Java bytes are signed.
    assertArrayEquals(new byte[] {(byte) 255, 0, 0, (byte) 255},
                      new byte[] {bytes.get(0), bytes.get(1), bytes.get(2), bytes.get(3)});
    assertArrayEquals(Scenes.RED, Scenes.pixel(image, 0, 0));
    drawable.dispose();
  }

  @Test
  void refusesMissingOrUnsupportedImage() {
    OSMesaDrawable drawable = new OSMesaDrawable();
    assertThrows(NullPointerException.class, () -> drawable.setImage(null));
    // TYPE_INT_RGB packs each pixel into one int and has no alpha, so it does not match the byte
    // RGBA layout.
    assertThrows(GLException.class, () -> drawable.setImage(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB)));
    drawable.dispose();
  }
}
