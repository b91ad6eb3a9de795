/*
 * A single check that answers whether a signature is valid for a message.
 */
package dev.landarex.core.licence;

/** Verifies a signature over a message. */
public interface SignatureVerifier {
    boolean verify(byte[] message, byte[] signature);
}
