/*
 * Declares the Java side of the OSMesa off-screen rendering bindings: numeric format and parameter
 * codes plus static native entry points that create, bind, query and destroy contexts and manage
 * raw native memory. Context handles and native buffers are plain long values, and OSMesaDrawable
 * treats 0 from OSMesaCreateContext or malloc as failure. The one Java-bodied method checks its
 * argument before handing off to a private native call.
 */
package net.java.games.jogl;

import java.nio.Buffer;

import net.java.games.gluegen.runtime.BufferFactory;

public class OSMesa {

public static final int OSMESA_MAJOR_VERSION  = 4;
public static final int OSMESA_MINOR_VERSION  = 1;
public static final int OSMESA_PATCH_VERSION  = 0;

/**
 * Pixel format codes for the format argument of the context-creation calls; OSMesaDrawable passes
 * OSMESA_RGBA.
 */
public static final int OSMESA_COLOR_INDEX    = 0x1900;
public static final int OSMESA_RGBA           = 0x1908;
public static final int OSMESA_BGRA           = 0x1;
public static final int OSMESA_ARGB           = 0x2;
public static final int OSMESA_RGB            = 0x1907;
public static final int OSMESA_BGR            = 0x4;
public static final int OSMESA_RGB_565        = 0x5;

public static final int OSMESA_ROW_LENGTH     = 0x10;
public static final int OSMESA_Y_UP           = 0x11;
public static final int OSMESA_WIDTH          = 0x20;
public static final int OSMESA_HEIGHT         = 0x21;
public static final int OSMESA_FORMAT         = 0x22;
public static final int OSMESA_TYPE           = 0x23;
public static final int OSMESA_MAX_WIDTH      = 0x24;
public static final int OSMESA_MAX_HEIGHT     = 0x25;

public static native long OSMesaCreateContext(int format, long sharedList);

public static native long OSMesaCreateContextExt(int format, int depthBits, int stencilBits, int accumBits, long sharedList);

public static native void OSMesaDestroyContext(long ctx);

public static native long OSMesaGetCurrentContext();

public static native void OSMesaGetIntegerv(int pname, int[] params);

/**
 * Variant that renders into an NIO buffer; it accepts only direct buffers and throws
 * RuntimeException for any other buffer before reaching native code.
 */
public static boolean OSMesaMakeCurrent(long ctx, Buffer buffer, int type, int width, int height) {
    if ( !BufferFactory.isDirect(buffer) )
      throw new RuntimeException("Argument \"buffer\" was not a direct buffer");
    return OSMesaMakeCurrent0(ctx, buffer, type, width, height);
};
private static native boolean OSMesaMakeCurrent0(long ctx, Buffer buffer, int type, int width, int height);

public static native void OSMesaPixelStore(int pname, int value);

/**
 * Raw native memory helpers: malloc returns an address that must later go to free, and memcpy
 * copies size bytes from such an address into a Java byte array.
 */
public static native long malloc(int size);

public static native void free(long buf);

public static native void memcpy(byte[] dst, long src, int size);

/**
 * Overload taking a raw address, as returned by malloc, instead of an NIO buffer; it skips the
 * direct-buffer check.
 */
public static native boolean OSMesaMakeCurrent(long ctx, long buffer, int type, int width, int height);

public static native boolean OSMesaGetColorBuffer(long ctx, int[] width, int[] height, int[] format, long[] buffer);

public static native boolean OSMesaGetDepthBuffer(long ctx, int[] width, int[] height, int[] format, long[] buffer);

}
