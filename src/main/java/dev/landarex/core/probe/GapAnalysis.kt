package dev.landarex.core.probe

/**
 * Reads the breaks between neighbouring heartbeat samples.
 *
 * Two clocks tell the kinds apart: the elapsed-realtime clock runs through sleep and restarts at
 * boot, the uptime clock stops while the unit sleeps. So a gap whose elapsed clock went back is a
 * reboot; one whose elapsed clock ran on while the uptime clock did not is a suspend, and its size
 * is the time spent asleep; one where both ran on is our process having been absent.
 */
object GapAnalysis {
    private const val MILLIS_PER_SECOND = 1000L

    /**
     * Every gap between [samples] (taken in wall-clock order) that is not [GapKind.NORMAL], each
     * judged against the larger sampling interval of its two sides.
     */
    fun gaps(samples: List<HeartbeatSample>, intervalMillis: Long): List<Gap> =
        samples.sortedBy { it.wallMillis }.zipWithNext().map { (earlier, later) ->
            val interval = maxOf(earlier.intervalMillis ?: intervalMillis, later.intervalMillis ?: intervalMillis)
            classify(earlier, later, interval)
        }.filter { it.kind != GapKind.NORMAL }

    /**
     * The gap from [earlier] to [later]. A break longer than [intervalMillis] plus
     * [clockSkewMargin] seconds is a gap; a shorter one is [GapKind.NORMAL].
     */
    fun classify(
        earlier: HeartbeatSample,
        later: HeartbeatSample,
        intervalMillis: Long,
        clockSkewMargin: Int = 5,
    ): Gap {
        val awake = ((later.uptimeSeconds - earlier.uptimeSeconds) * MILLIS_PER_SECOND).toLong()
        if (restarted(earlier, later)) {
            val total = (later.wallMillis - earlier.wallMillis).coerceAtLeast(0L)
            return Gap(earlier.wallMillis, later.wallMillis, total, 0L, GapKind.REBOOT)
        }
        val total = later.elapsedRealtimeMillis - earlier.elapsedRealtimeMillis
        val allowed = intervalMillis + clockSkewMargin * MILLIS_PER_SECOND
        val kind = when {
            total <= allowed -> GapKind.NORMAL
            // The uptime clock stood still for the part beyond one interval: the unit slept.
            awake <= allowed -> GapKind.SUSPENDED
            else -> GapKind.PROCESS_ABSENT
        }
        return Gap(earlier.wallMillis, later.wallMillis, total, awake, kind)
    }

    /** Whether the unit booted between [earlier] and [later]: its elapsed clock went back. */
    fun restarted(earlier: HeartbeatSample, later: HeartbeatSample): Boolean =
        later.elapsedRealtimeMillis < earlier.elapsedRealtimeMillis
}
