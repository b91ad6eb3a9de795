package dev.landarex.core.translate

/**
 * When a label that missed should be looked up again: drops the waits no longer on screen and
 * returns the soonest retry time still in the future, or null if there is none.
 */
object MissRetry {
    /** A retry time that never comes. */
    const val NEVER: Long = Long.MAX_VALUE

    fun <K, M> next(waits: MutableMap<K, M>, onScreen: Set<K>, nowMs: Long, retryAt: (M) -> Long): Long? {
        // This changes the caller's map, dropping every wait whose key is off screen.
        waits.keys.retainAll(onScreen)
        var soonest: Long? = null
        for (waiting in waits.values) {
            val candidate = retryAt(waiting)
            // Times already due and NEVER are skipped, so a result is always later than nowMs.
            if (candidate <= nowMs || candidate == NEVER) continue
            if (soonest == null || candidate < soonest) soonest = candidate
        }
        return soonest
    }
}
