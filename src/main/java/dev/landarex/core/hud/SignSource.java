/*
 * A single callback that returns signature bytes for an integer address.
 */
package dev.landarex.core.hud;

/** Supplies the signature for an address. */
public interface SignSource {
    byte[] signFor(int addr);
}
