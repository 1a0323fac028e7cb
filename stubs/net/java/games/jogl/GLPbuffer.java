// Stand-in for the jogl API's GLPbuffer: a type only.
package net.java.games.jogl;

/**
 * Declares nothing and, unlike jogl's, does not extend GLDrawable.
 */
public interface GLPbuffer {
}
