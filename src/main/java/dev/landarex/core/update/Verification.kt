package dev.landarex.core.update

/**
 * Whether a downloaded update may replace what is installed, decided from the
 * bytes and the archive alone.
 */
sealed interface Verification {
    data object Verified : Verification
    /**
     * Holds only the first check that failed, not every one.
     */
    data class Refused(val why: VerifyRefusal) : Verification
}
