package dev.landarex.core.cluster

/**
 * How old a signal may be before its tile blanks rather than showing a stale value, plus the
 * dashboard's read and push intervals.
 */
object DashboardFreshness {
    /** Wall-clock age budget for the slow signals (SOC, range, outside temp, trip, consumption). */
    const val SLOW_MS = 15_000L

    /** Wall-clock age budget for speed and power from a fast source. */
    const val SPEED_POWER_MS = 1_000L

    /** Wall-clock age budget for speed and power from a polled source. */
    const val SPEED_POWER_POLL_MS = 2_500L

    /** Age budget recorded for the clock. */
    const val CLOCK_MS = 5_000L

    /** Wall-clock age budget for the drive-state cells (`car`). */
    const val CAR_MS = 6_000L

    /** Wall-clock age budget for the gear indicator; past it the letter blanks. */
    const val GEAR_MS = 6_000L

    /** The read interval for the fast signals. */
    const val FAST_READ_INTERVAL_MS = 200L

    /** How often a frame is pushed. */
    const val PUSH_INTERVAL_MS = 100L

    /** The speed/power freshness budget for a reading from [source]. */
    fun speedPower(source: ReadingSource): Long = when (source) {
        // The when is exhaustive, so a new ReadingSource needs its own budget here. 1 000 ms spans
        // five fast reads at 200 ms.
        ReadingSource.FAST -> SPEED_POWER_MS
        ReadingSource.POLL -> SPEED_POWER_POLL_MS
    }
}
