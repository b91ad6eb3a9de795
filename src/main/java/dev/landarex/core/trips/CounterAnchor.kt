package dev.landarex.core.trips

/**
 * Every credit defaults to zero, so an anchor built from resetAtMillis alone carries no credit.
 */
data class CounterAnchor(
    /** The moment of the reset, in epoch millis. */
    val resetAtMillis: Long,
    // Credits anchored since the reset.
    val creditDistanceKm: Double = 0.0,
    val creditEnergyKwh: Double = 0.0,
    val creditDurationMillis: Long = 0L,
    /**
     * The start of the ride in progress when the reset was taken, or null when
     * the car was parked.
     */
    val straddlingTripStartMillis: Long? = null,
)
