package dev.landarex.core.derived

/**
 * Standby drain rate, in SoC points and (when known) kWh per day, over the given parked hours
 * and number of sessions.
 */
data class DrainRate(
        val pointsPerDay: Double,
        val kwhPerDay: Double?,
        val totalHours: Double,
        val sessionCount: Int,
)
