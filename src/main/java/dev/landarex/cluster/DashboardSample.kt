package dev.landarex.cluster

import dev.landarex.core.cluster.DashboardReadings

/**
 * One poll of the head-unit bus.
 *
 *  - [readings] is the set of dashboard values.
 *  - [rawMode] is the *unmapped* integer display mode and [modeFresh] its state; we only hand
 *    over the number. `null` when the bus didn't return it.
 *  - [fake] marks the numbers as simulated.
 */
data class DashboardSample(
    val readings: DashboardReadings,
    val rawMode: Int?,
    val modeFresh: Boolean,
    val fake: Boolean = false,
) {
    /** True when the reported speed is above [MOVING_KMH]; a missing speed counts as stopped. */
    val moving: Boolean get() = (readings.speedKmh?.value ?: 0.0) > MOVING_KMH

    private companion object {
        /**
         * The comparison is strict, so a speed of exactly 0.5 km/h, or a small reading like 0.3,
         * counts as stopped, while 0.6 counts as moving.
         */
        const val MOVING_KMH = 0.5
    }
}
