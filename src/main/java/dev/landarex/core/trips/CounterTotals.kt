/*
 * Holds one immutable set of counter totals: distance, energy, driving time, cost, trips and
 * drain.
 */
package dev.landarex.core.trips

data class CounterTotals(
    val distanceKm: Double,
    val energyKwh: Double,
    val drivingMillis: Long,
    val cost: Double,
    val tripCount: Int,
    val drainEnergyKwh: Double,
)
