package net.java.games.jogl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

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
    assertArrayEquals(Scenes.BLACK, Scenes.pixel(image, 7, 7));

    // The same image again keeps the binding; init runs on every display.
    drawable.setImage(image);
    drawable.display();
    assertEquals(2, red.inits);
    assertEquals(2, red.displays);

    // Another image is bound in place of the first, and a removed listener no longer runs.
    BufferedImage other = Scenes.rgbaImage(4, 4);
    drawable.setImage(other);
    Scenes.Listener green = new Scenes.Listener(Scenes.GREEN);
    drawable.addGLEventListener(green);
    drawable.removeGLEventListener(red);
    drawable.display();
    assertEquals(2, red.displays);
    assertArrayEquals(Scenes.GREEN, Scenes.pixel(other, 0, 0));
    assertArrayEquals(Scenes.RED, Scenes.pixel(image, 0, 0));

    drawable.dispose();
    drawable.dispose();
  }

  @Test
  void refusesMissingOrUnsupportedImage() {
    OSMesaDrawable drawable = new OSMesaDrawable();
    assertThrows(NullPointerException.class, () -> drawable.setImage(null));
    assertThrows(GLException.class, () -> drawable.setImage(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB)));
    drawable.dispose();
  }
}
