// Stand-in for the jogl API's GLException.
package net.java.games.jogl;

public class GLException extends RuntimeException {
  public GLException(String message) {
    super(message);
  }
}
