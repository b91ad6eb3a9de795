package dev.landarex.core.present

import dev.landarex.core.derived.ParkedSession
import dev.landarex.core.trips.TripRecord

/**
 * One day inside a trip-history month: its per-day totals (km, kWh, cost, average consumption),
 * its trips and its parked sessions.
 *
 * [anyMillis] is a timestamp on the day for identity comparisons.
 */
data class TripDay(
    val startOfDayMillis: Long,
    val totalKm: Double,
    val totalKwh: Double,
    val avgConsumption: Double,
    val totalCost: Double,
    val trips: List<TripRecord>,
    /** The day's parked sessions; empty when none. */
    val parked: List<ParkedSession> = emptyList(),
) {
    /** A timestamp on the day: the first trip's start, else the first parked session's start, else the day key. */
    val anyMillis: Long
        get() = trips.firstOrNull()?.startMillis ?: parked.firstOrNull()?.startMillis ?: startOfDayMillis
}
