package dev.landarex.core.poll

/**
 * How often a promotion is still offered during this process's lifetime.
 */
data class PromotionSession(
    /** Consecutive attempts that came back empty. */
    val consecutiveNulls: Int = 0,

    /** Stop asking for the rest of this process. */
    val stoppedForThisProcess: Boolean = false,
)
