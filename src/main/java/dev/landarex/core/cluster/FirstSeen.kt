package dev.landarex.core.cluster

/**
 * Remembers the current value and the instant it was first presented; presenting a different
 * instance restarts the clock.
 */
class FirstSeen<T : Any> {
    private var seen: T? = null
    private var seenAt = 0L

    /** The instant [item] was first presented, given that it was presented at [seenAt]. */
    @Synchronized
    fun at(item: T, seenAt: Long): Long {
        // Identity, not equality: a new instance counts as a new presentation.
        if (item !== seen) {
            seen = item
            this.seenAt = seenAt
        }
        // Repeat calls with the same instance return the first instant and ignore their own
        // seenAt.
        return this.seenAt
    }
}
