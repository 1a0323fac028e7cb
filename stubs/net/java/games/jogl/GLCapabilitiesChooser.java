// Stand-in for the jogl API's GLCapabilitiesChooser: a type only.
package net.java.games.jogl;

/**
 * Declares no method, while jogl's chooser declares chooseCapabilities.
 */
public interface GLCapabilitiesChooser {
}
