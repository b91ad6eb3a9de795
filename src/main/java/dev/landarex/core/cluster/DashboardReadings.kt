package dev.landarex.core.cluster

/**
 * What the dashboard is drawn from: each figure as a timestamped [Reading], or null when it was
 * never read. [car] holds the drive-state cells by name.
 */
data class DashboardReadings(
    val speedKmh: Reading? = null,
    val powerKw: Reading? = null,
    val socPercent: Reading? = null,
    val rangeKm: Reading? = null,
    val gear: Reading? = null,
    val outsideTempC: Reading? = null,
    val consumptionKwhPer100: Reading? = null,
    val tripKm: Reading? = null,
    val car: Map<String, Reading> = emptyMap(),
)
