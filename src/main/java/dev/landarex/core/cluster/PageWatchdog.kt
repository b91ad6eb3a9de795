package dev.landarex.core.cluster

/**
 * Watches how long the slowest outstanding ask has waited for its reply, and turns that wait
 * into a [PageVerdict].
 */
class PageWatchdog(
    private val now: () -> Long,
    private val hideAfterMs: Long = 1_000L,
    private val silentMs: Long = 5_000L,
) {
    private val waiting = LinkedHashMap<Long, Long>() // token -> when its ask went out
    private var lastLookAt: Long? = null

    @Synchronized
    fun sent(token: Long) {
        waiting[token] = now()
        // Bounded: past MAX_TRACKED, the newest entry is dropped.
        while (waiting.size > MAX_TRACKED) waiting.remove(waiting.keys.last())
    }

    @Synchronized
    fun answered(token: Long) {
        waiting.remove(token)
    }

    @Synchronized
    fun longestWait(): Long {
        // Only the oldest send time matters. With nothing waiting the wait is 0, which gives
        // ANSWERING.
        val oldest = waiting.values.minOrNull() ?: return 0L
        return (now() - oldest).coerceAtLeast(0L)
    }

    /**
     * Record a pass expected [forMs] after the previous one. When the gap between passes exceeds
     * that by at least [STALL_MS], every outstanding ask's send time is moved forward by the
     * excess, capped at now.
     */
    @Synchronized
    fun looked(forMs: Long) {
        val now = now()
        val previous = lastLookAt
        lastLookAt = now
        // The first pass only sets the point to measure from.
        if (previous == null) return

        // With an expected 1000 ms and passes 1600 ms apart, the pause is 600 ms. Each send moves
        // 600 ms later, so the pause is not counted as waiting.
        val paused = now - previous - forMs
        if (paused < STALL_MS) return

        for ((token, sentAt) in waiting) {
            waiting[token] = minOf(now, sentAt + paused)
        }
    }

    fun verdict(): PageVerdict = verdictFor(longestWait())

    /**
     * The limits are strict, so a wait of exactly hideAfterMs is still ANSWERING. STOPPED is
     * checked first because it is the longer limit.
     */
    fun verdictFor(longestWait: Long): PageVerdict = when {
        longestWait > silentMs -> PageVerdict.STOPPED
        longestWait > hideAfterMs -> PageVerdict.HIDE
        else -> PageVerdict.ANSWERING
    }

    companion object {
        /** Most asks tracked at once. */
        private const val MAX_TRACKED = 256

        /** A gap between passes at least this much longer than expected counts as a pause. */
        const val STALL_MS = 250L
    }
}
