/*
 * Calls the OSMesa bindings directly, without any drawable. Each test creates a context and makes
 * it current on either a direct ByteBuffer or memory from OSMesa.malloc. It draws through the GL
 * object and reads the pixels back with get or memcpy. The native library is loaded in a static
 * block, so it is linked before any test runs. The GL calls act on whichever context
 * OSMesaMakeCurrent last left current on the thread.
 */
package net.java.games.jogl;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;

import net.java.games.jogl.impl.GLContextFactory;
import org.junit.jupiter.api.Test;

class OSMesaTest {
  /**
   * An 8 by 8 RGBA buffer is 8 * 8 * 4 = 256 bytes.
   */
  static final int W = 8, H = 8, SIZE = W * H * 4;

  static {
    System.loadLibrary("josmesa-prejsr");
  }

  /**
   * Only the GL of the factory's context is used; that context's own makeCurrent and invokeGL
   * would throw.
   */
  GL gl = GLContextFactory.getFactory().createGLContext(null, new GLCapabilities(), null, null).getGL();

  /**
   * index counts pixels from the start of the buffer, 4 bytes each. & 0xff turns signed bytes back
   * into 0 to 255, so byte -1 becomes 255.
   */
  static int[] pixelAt(byte[] data, int index) {
    int[] pixel = new int[4];
    for (int i = 0; i < 4; i++) {
      pixel[i] = data[index * 4 + i] & 0xff;
    }
    return pixel;
  }

  @Test
  void rendersIntoDirectBufferAndMallocMemory() {
    long ctx = OSMesa.OSMesaCreateContext(OSMesa.OSMESA_RGBA, 0);
    // 0 would mean OSMesa could not create the context.
    assertNotEquals(0, ctx);

    ByteBuffer direct = ByteBuffer.allocateDirect(SIZE);
    assertTrue(OSMesa.OSMesaMakeCurrent(ctx, direct, GL.GL_UNSIGNED_BYTE, W, H));
    assertEquals(ctx, OSMesa.OSMesaGetCurrentContext());
    Scenes.drawLowerLeft(gl, Scenes.RED);
    byte[] bytes = new byte[SIZE];
    // The buffer's position is still 0, so get copies all 256 bytes from the start.
    direct.get(bytes);
    // Pixel 0 is the bottom left in the default row order, inside the triangle.
    assertArrayEquals(Scenes.RED, pixelAt(bytes, 0));

    long memory = OSMesa.malloc(SIZE);
    // The same context is made current again, this time on native memory instead of the
    // ByteBuffer.
    assertTrue(OSMesa.OSMesaMakeCurrent(ctx, memory, GL.GL_UNSIGNED_BYTE, W, H));
    Scenes.drawLowerLeft(gl, Scenes.GREEN);
    OSMesa.memcpy(bytes, memory, SIZE);
    assertArrayEquals(Scenes.GREEN, pixelAt(bytes, 0));
    // Pixel 63 is the top right, above y = 0.
    assertArrayEquals(Scenes.BLACK, pixelAt(bytes, W * H - 1));

    OSMesa.OSMesaDestroyContext(ctx);
    OSMesa.free(memory);
  }

  @Test
  void queriesContextAndBuffers() {
    // The arguments are the format, 16 depth bits, no stencil, no accumulation and no shared
    // context.
    long ctx = OSMesa.OSMesaCreateContextExt(OSMesa.OSMESA_RGBA, 16, 0, 0, 0);
    long memory = OSMesa.malloc(SIZE);
    assertTrue(OSMesa.OSMesaMakeCurrent(ctx, memory, GL.GL_UNSIGNED_BYTE, W, H));
    int[] value = new int[1];
    OSMesa.OSMesaGetIntegerv(OSMesa.OSMESA_WIDTH, value);
    assertEquals(W, value[0]);
    OSMesa.OSMesaGetIntegerv(OSMesa.OSMESA_FORMAT, value);
    assertEquals(OSMesa.OSMESA_RGBA, value[0]);
    Scenes.drawLowerLeft(gl, Scenes.RED);

    int[] width = new int[1], height = new int[1], format = new int[1];
    long[] buffer = new long[1];
    assertTrue(OSMesa.OSMesaGetColorBuffer(ctx, width, height, format, buffer));
    assertArrayEquals(new int[] {W, H, OSMesa.OSMESA_RGBA}, new int[] {width[0], height[0], format[0]});
    // The colour buffer reported is exactly the memory handed to OSMesaMakeCurrent.
    assertEquals(memory, buffer[0]);

    // For the depth buffer the third result is the bytes per value: 2 for 16 bits.
    assertTrue(OSMesa.OSMesaGetDepthBuffer(ctx, width, height, format, buffer));
    assertArrayEquals(new int[] {W, H, 2}, new int[] {width[0], height[0], format[0]});
    // The depth buffer is memory OSMesa allocated itself, so only its being non-zero is checked.
    assertNotEquals(0, buffer[0]);

    OSMesa.OSMesaDestroyContext(ctx);
    OSMesa.free(memory);
  }

  @Test
  void pixelStoreYUpZeroPutsTopRowFirst() {
    long ctx = OSMesa.OSMesaCreateContext(OSMesa.OSMESA_RGBA, 0);
    long memory = OSMesa.malloc(SIZE);
    assertTrue(OSMesa.OSMesaMakeCurrent(ctx, memory, GL.GL_UNSIGNED_BYTE, W, H));
    // With Y_UP set to 0, row 0 of memory is the top row.
    OSMesa.OSMesaPixelStore(OSMesa.OSMESA_Y_UP, 0);
    Scenes.drawLowerLeft(gl, Scenes.RED);
    byte[] bytes = new byte[SIZE];
    OSMesa.memcpy(bytes, memory, SIZE);
    assertArrayEquals(Scenes.BLACK, pixelAt(bytes, 0));
    // (H - 1) * W = 56 is the first pixel of the last stored row, which is now the bottom row and
    // red.
    assertArrayEquals(Scenes.RED, pixelAt(bytes, (H - 1) * W));

    OSMesa.OSMesaDestroyContext(ctx);
    OSMesa.free(memory);
  }

  @Test
  void refusesBufferThatIsNotDirect() {
    long ctx = OSMesa.OSMesaCreateContext(OSMesa.OSMESA_RGBA, 0);
    RuntimeException e = assertThrows(RuntimeException.class,
        () -> OSMesa.OSMesaMakeCurrent(ctx, ByteBuffer.allocate(SIZE), GL.GL_UNSIGNED_BYTE, W, H));
    assertTrue(e.getMessage().contains("not a direct buffer"));
    OSMesa.OSMesaDestroyContext(ctx);
  }
}
