package dev.landarex.core.hud

/**
 * The retry policy for HUD activation: the waits between attempts, the per-candidate timeout and the
 * resulting worst-case total time.
 */
internal object BindSchedule {

    /**
     * The wait before each attempt, in milliseconds. The first attempt fires immediately (delay 0); each
     * later attempt waits longer.
     */
    val BACKOFF_MS: List<Long> = listOf(0L, 1_000L, 3_000L, 7_000L)

    /** The timeout for a single candidate. */
    const val CANDIDATE_TIMEOUT_MS = 15_000L

    /** The number of attempts the schedule makes. */
    val attempts: Int get() = BACKOFF_MS.size

    /** The number of candidates each attempt walks. */
    const val CANDIDATES_PER_ATTEMPT = 2

    /** The worst-case total wall-clock time before the schedule is exhausted. */
    val worstCaseMillis: Long
        get() = attempts * CANDIDATES_PER_ATTEMPT * CANDIDATE_TIMEOUT_MS + BACKOFF_MS.sum()
}
