package dev.landarex.core.probe

/**
 * What gets sent and when.
 *
 * Everything unsent is sent in order, oldest first, in batches -- and after failures the wait
 * before the next attempt grows rather than hammering a dead host.
 */
object UploadPlan {

    /**
     * afterSeq is exclusive. The result is ordered by seq, oldest first, and holds at most limit
     * samples.
     */
    fun pending(
        samples: List<HeartbeatSample>,
        afterSeq: Long,
        limit: Int = 500,
    ): List<HeartbeatSample> =
        samples
            // Samples without a seq are never selected for sending.
            .filter { it.seq != null && it.seq!! > afterSeq }
            .sortedBy { it.seq }
            .take(limit)

    /**
     * Counts the same samples that pending selects, but without the limit.
     */
    fun backlog(samples: List<HeartbeatSample>, afterSeq: Long): Int =
        samples.count { it.seq != null && it.seq!! > afterSeq }

    /** How long to wait after the last failure before trying again.
     *  Doubling from 30 seconds, capped at half an hour. */
    fun nextAttemptIntervalMillis(consecutiveFailures: Int): Long {
        // Zero or negative failure counts fall back to the 30-second base.
        if (consecutiveFailures <= 0) return 30_000L
        // For example, 1 failure waits 60 s, 5 wait 960 s, and 6 would wait 1920 s, so they get
        // the 1800 s cap. The cap on the exponent only bounds the loop.
        val exponent = consecutiveFailures.coerceAtMost(12)
        var wait = 30_000L
        repeat(exponent) {
            wait *= 2
            if (wait >= 30 * 60_000L) return 30 * 60_000L
        }
        return wait.coerceAtMost(30 * 60_000L)
    }

    /**
     * Should this app open try to send anything?
     *
     * @param consecutiveFailures how many uploads have failed in a row; at 20 or more we stop
     *   trying on our own. A forced attempt still goes ahead.
     */
    fun shouldAttempt(
        enabled: Boolean,
        endpoint: String?,
        installId: String?,
        backlog: Int,
        consecutiveFailures: Int,
        lastAttemptAtMillis: Long?,
        nowMillis: Long,
        force: Boolean = false,
        tokenPresent: Boolean = true,
        tokenRejected: Boolean = false,
    ): Boolean {
        if (!enabled) return false
        if (endpoint.isNullOrBlank()) return false
        if (!InstallId.isAcceptable(installId)) return false
        // No token means every request would be refused. The samples themselves are untouched;
        // they can leave once a token exists.
        if (!tokenPresent) return false
        // A refused token stays refused until the token is changed.
        if (tokenRejected) return false
        if (backlog <= 0) return false
        // This check comes before the force check, so force overrides only the give-up limit.
        // Every check above it still applies to a forced attempt.
        if (consecutiveFailures >= 20 && !force) return false
        if (force) return true
        // Never having attempted means there is no wait to honour.
        val last = lastAttemptAtMillis ?: return true
        return (nowMillis - last) >= nextAttemptIntervalMillis(consecutiveFailures)
    }

    /**
     * The newest seq that triage may throw away, or null if nothing is eligible.
     *
     * The newest [keep] samples above [afterSeq] survive; everything older than them may be
     * skipped. Samples at or below [afterSeq] are not considered.
     */
    fun skipAheadCursor(
        samples: List<HeartbeatSample>,
        afterSeq: Long,
        keep: Int = 5_000,
    ): Long? {
        val pending = samples
            .mapNotNull { it.seq }
            .filter { it > afterSeq }
            .sorted()
        if (pending.size <= keep) return null
        // Newest `keep` survive, so cursor everything older than them.
        return pending[pending.size - keep - 1]
    }
}
