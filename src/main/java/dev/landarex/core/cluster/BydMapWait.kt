package dev.landarex.core.cluster

import java.util.Locale

/**
 * Waits for BYD Map after it was asked to close, looking every [BydMapWait.INTERVAL_MS].
 *
 * Once it is first seen, the close follows [BydMapWait.SEEN_FOR_MS] later. If it is never seen,
 * the wait ends after [BydMapWait.LIMIT_MS].
 *
 * The wait is measured across time, not read counts, so it cannot end any sooner just because
 * the reads happen to come back quicker.
 */
object BydMapWait {

    /** How long to wait in total when nothing is seen. */
    const val LIMIT_MS = 5000L

    /** How often it is looked for, whilst waiting. */
    const val INTERVAL_MS = 200L

    /** How long after it was first seen the close happens. Well under [LIMIT_MS]. */
    const val SEEN_FOR_MS = 500L

    private const val MILLIS_PER_SECOND = 1000.0

    fun next(
        state: BydMapWaitState,
        seen: Boolean,
        nowMs: Long,
    ): Pair<BydMapWaitState, BydMapWaitStep> {
        // A first sighting sticks; later looks never move or clear it.
        val first = state.firstSeenAtMs ?: if (seen) nowMs else null
        val next = BydMapWaitState(firstSeenAtMs = first, looks = state.looks + 1)

        // Nothing has ever been seen: it may simply not have arrived yet. Keep looking until the 5 s
        // elapses, then close.
        if (first == null) {
            // nowMs counts from the start of the wait; at 4900 the next look comes in 100.
            val left = LIMIT_MS - nowMs
            return next to if (left <= 0) BydMapWaitStep.Close(afterMs = 0, seenAtMs = null)
            else BydMapWaitStep.LookIn(minOf(INTERVAL_MS, left))
        }

        // Once seen, LIMIT_MS no longer applies: seen at 4900, the close is due at 5400.
        val sealAt = first + SEEN_FOR_MS
        val left = sealAt - nowMs
        val step = when {
            left <= 0 -> BydMapWaitStep.Close(0, seenAtMs = first)
            left <= INTERVAL_MS -> BydMapWaitStep.Close(left, seenAtMs = first)
            else -> BydMapWaitStep.LookIn(INTERVAL_MS)
        }
        return next to step
    }

    /**
     * Locale.ROOT keeps a dot as the decimal point; 1234 gives "1.2 s" and negatives give "0.0 s".
     */
    fun seconds(ms: Long): String = "%.1f s".format(Locale.ROOT, ms.coerceAtLeast(0) / MILLIS_PER_SECOND)
}
