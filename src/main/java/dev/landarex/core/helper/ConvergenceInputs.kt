/*
 * Bundles the observations that `Convergence.decide` reads, with the re-announce interval as the
 * only defaulted field.
 */
package dev.landarex.core.helper

/**
 * Callers set `waitedForAnnounceMs` themselves on each new snapshot; nothing here accumulates it.
 */
data class ConvergenceInputs(
    /** Did the liveness call come back successfully? Only then is [helperIdentity] trusted. */
    val helperAnswersLiveness: Boolean,
    /** The identity the helper reported, or null when absent. */
    val helperIdentity: String?,
    /** The calling app's own identity. */
    val appIdentity: String,
    /**
     * Whether a process named as the helper is present, or null when that could not be checked. Null
     * is not the same as absent, which is why this is nullable.
     */
    val processPresent: Boolean?,
    /** True on the broadcast transport, where waiting for the helper's announce can resolve a silent helper. */
    val transportIsBroadcast: Boolean,
    /** ms waited for an announce so far, or null if none has been counted. */
    val waitedForAnnounceMs: Long?,
    /** The re-announce interval; a present but silent helper is waited for at most this long. */
    val reAnnounceIntervalMs: Long = DEFAULT_REANNOUNCE_INTERVAL_MS,
) {
    companion object {
        /**
         * 10000 ms, so the first wait on a silent broadcast helper lasts 10 seconds at most.
         */
        const val DEFAULT_REANNOUNCE_INTERVAL_MS = 10_000L
    }
}
