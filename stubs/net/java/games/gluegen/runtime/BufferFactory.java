// Stand-in for the gluegen runtime's BufferFactory: only the member that OSMesa calls.
package net.java.games.gluegen.runtime;

import java.nio.Buffer;

public class BufferFactory {
  public static boolean isDirect(Buffer buf) {
    return (buf != null) && buf.isDirect();
  }
}
