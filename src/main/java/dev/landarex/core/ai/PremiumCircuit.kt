package dev.landarex.core.ai

/**
 * Stops asking a remote service for a while after it has failed too many times.
 *
 * The caller passes the clock, so the rules are tested without waiting.
 */
class PremiumCircuit {
    private var failures = 0
    /**
     * Long.MIN_VALUE means nothing is skipped before the first trip.
     */
    private var skipUntilMs = Long.MIN_VALUE

    @Synchronized
    fun skipping(nowMs: Long): Boolean = nowMs < skipUntilMs

    @Synchronized
    fun failed(nowMs: Long) {
        // The second failure with no success in between skips calls for five minutes from nowMs
        // and restarts the count.
        if (++failures >= FAILURES) {
            failures = 0
            skipUntilMs = nowMs + SKIP_MS
        }
    }

    @Synchronized
    fun succeeded() {
        failures = 0
    }

    companion object {
        const val FAILURES = 2
        const val SKIP_MS = 5 * 60_000L
    }
}
