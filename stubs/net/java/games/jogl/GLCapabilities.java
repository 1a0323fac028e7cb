// Stand-in for the jogl API's GLCapabilities: made with no arguments; nothing reads it.
package net.java.games.jogl;

/**
 * Holds nothing, unlike jogl's GLCapabilities, which stores requested bit depths and flags.
 */
public class GLCapabilities {
}
