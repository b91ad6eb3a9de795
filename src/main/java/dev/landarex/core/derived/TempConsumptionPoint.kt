package dev.landarex.core.derived

/**
 * One chart point: a trip's average temperature, its energy per 100 km and the distance it covered.
 */
data class TempConsumptionPoint(
    val temperatureC: Double,
    val kwhPer100: Double,
    val distanceKm: Double = 0.0,
)
