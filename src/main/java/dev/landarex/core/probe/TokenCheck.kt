package dev.landarex.core.probe

/**
 * The result of checking a token someone typed or copied.
 *
 * [checksumVerified] is reported separately from the shape: the checksum is a real constraint,
 * but a weak one, and that is worth stating rather than quietly relying on.
 */
data class TokenCheck(
    /** True when the shape is right and the checksum does not contradict it. */
    val accepted: Boolean,
    /** The token as it should be typed: BYDP, then 24 characters. Canonical alphabet, canonical glyphs. */
    val normalised: String,
    /** Plain language, suitable to show the person standing next to the car. */
    val message: String,
    /**
     * True when the last character is the correct checksum of the rest. Null when the token is
     * too malformed to evaluate.
     */
    val checksumVerified: Boolean? = null,
)
