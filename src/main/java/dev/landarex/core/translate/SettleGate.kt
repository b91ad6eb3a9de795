package dev.landarex.core.translate

/**
 * Works out, for one screen, when each label is safe to translate.
 *
 * A label is only translated once it, together with its window, has stopped
 * moving for [stableMs]. The caller simply asks again at [nextCheckAt].
 */
class SettleGate(
    private val stableMs: Long = STABLE_MS,
) {
    /** A label's text and where it sits. */
    data class Placed(val english: String, val bounds: PxRect)

    /**
     * first is when this text was first seen at these bounds; last is the latest reading that
     * still had it.
     */
    class Seen(val first: Long, var last: Long)

    private val labels = HashMap<Placed, Seen>()
    private var window: PxRect? = null
    private var windowFirst = 0L
    private var windowLast = 0L
    private var windowRead = false
    private var quietFrom = 0L

    /**
     * Called before a fresh tree of the screen is walked.
     *
     * Nothing counts as settled until [fromMs] after [now].
     */
    fun newScreen(now: Long, fromMs: Long) {
        labels.clear()
        windowRead = false
        // A negative delay counts as zero, so the quiet period never starts before now.
        quietFrom = now + fromMs.coerceAtLeast(0L)
    }

    fun windowSettled(now: Long): Boolean =
        windowRead && now >= quietFrom && windowLast - windowFirst >= stableMs

    fun isSettled(english: String, bounds: PxRect, now: Long): Boolean {
        if (!windowSettled(now)) return false
        // Bounds are part of the key, so a label that moves is a new entry and waits again.
        val seen = labels[Placed(english, bounds)] ?: return false
        return seen.last - seen.first >= stableMs
    }

    /**
     * When it is next worth asking. Null once there is nothing left to wait for.
     */
    fun nextCheckAt(now: Long): Long? {
        var at = Long.MAX_VALUE
        if (windowRead) {
            // Only waits still running count; a settled window or label adds no deadline.
            if (windowLast - windowFirst < stableMs) {
                at = minOf(at, windowFirst + stableMs)
            }
        }
        for (seen in labels.values) {
            if (seen.last - seen.first < stableMs) {
                at = minOf(at, seen.first + stableMs)
            }
        }
        if (quietFrom > now) at = minOf(at, quietFrom)
        if (at == Long.MAX_VALUE) return null
        // A deadline already passed gives now, so the caller checks again at once.
        return maxOf(at, now)
    }

    /**
     * Refreshes [labels] from one reading.
     *
     * Labels no longer present are dropped; the rest keep the time they were
     * first seen in place.
     */
    fun read(now: Long, window: PxRect?, placed: Collection<Placed>) {
        // New bounds, including a change to or from null, restart the window's wait.
        if (!windowRead || window != this.window) {
            this.window = window
            windowFirst = now
            windowRead = true
        }
        windowLast = now

        val seen = placed.toHashSet()
        // A label missing from this reading is dropped, so if it returns it waits the full time
        // again.
        labels.keys.retainAll(seen)
        for (key in seen) {
            val entry = labels.getOrPut(key) { Seen(now, now) }
            entry.last = now
        }
    }

    companion object {
        /**
         * How long a label must stay put before it is read.
         */
        const val STABLE_MS = 150L
    }
}
