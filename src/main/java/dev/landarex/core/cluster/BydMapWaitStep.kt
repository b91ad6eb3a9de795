package dev.landarex.core.cluster

/**
 * Both delays are at most BydMapWait.INTERVAL_MS; Close.afterMs is 0 once the deadline has passed.
 */
sealed interface BydMapWaitStep {
    /** Look again in [ms] (never longer than the gap still left in the wait). */
    data class LookIn(val ms: Long) : BydMapWaitStep

    /**
     * Close now, [afterMs] from the moment this was decided. [seenAtMs] is when it was first
     * seen, or null if it was never seen.
     */
    data class Close(val afterMs: Long, val seenAtMs: Long?) : BydMapWaitStep
}
