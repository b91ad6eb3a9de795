package dev.landarex.core.trips

/**
 * The one place trip totals are summed.
 *
 * A zero-distance drain row ([TripRecord.zeroDistanceDrain]) carries only an
 * energy fact; it is kept out of the driving totals and the trip count.
 */
object TripTotals {

    /** Distance of driving trips only; drain rows are left out. */
    fun distanceKm(trips: List<TripRecord>): Double =
        trips.filterNot { it.zeroDistanceDrain }.sumOf { it.distanceKm ?: 0.0 }

    /** Energy of driving trips only; drain rows are left out. */
    fun drivingEnergyKwh(trips: List<TripRecord>): Double =
        trips.filterNot { it.zeroDistanceDrain }.sumOf { it.energyKwh ?: 0.0 }

    /** Energy of zero-distance drain rows. */
    fun drainEnergyKwh(trips: List<TripRecord>): Double =
        trips.filter { it.zeroDistanceDrain }.sumOf { it.energyKwh ?: 0.0 }

    /** Number of driving trips; drain rows are not counted. */
    fun tripCount(trips: List<TripRecord>): Int = trips.count { !it.zeroDistanceDrain }
}
