// Stand-in for the jogl API's GLU: a type only.
package net.java.games.jogl;

/**
 * Declares none of jogl's GLU functions.
 */
public interface GLU {
}
