package dev.landarex.ui

/**
 * The at-a-glance driving summary the Home tile shows: totals across the recorded drives.
 *
 * [loaded] tells whether the stats have been loaded yet; before that, a zero [driveCount] does not
 * mean there are no drives.
 */
data class HomeSummaryUi(
    val loaded: Boolean = false,
    val distanceKm: Double = 0.0,
    val energyKwh: Double = 0.0,
    val consumptionKwhPer100: Double = 0.0,
    /** Electricity cost of the drives. */
    val cost: Double = 0.0,
    val driveCount: Int = 0,
) {
    /** True only once stats loaded and there is still nothing to show. */
    val empty: Boolean get() = loaded && driveCount == 0 && distanceKm <= 0.0
}
