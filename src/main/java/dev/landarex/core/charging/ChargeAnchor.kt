package dev.landarex.core.charging

/**
 * Where the counters stood at a given moment, used as the baseline for detecting a charge.
 */
data class ChargeAnchor(
    /** Wall-clock time the counters were read. */
    val atMillis: Long,
    /** Charge level then. Null if the car could not read it. */
    val socPercent: Double?,
    /** Odometer then. */
    val odometerKm: Double?,
    /** Session counter then; null on cars without one. */
    val sessionCounterKwh: Double?,
    /**
     * True if a sample since this anchor was taken showed the plug inserted. A merely absent plug
     * signal does not set it.
     */
    val chargeSeenInProgress: Boolean = false
)
