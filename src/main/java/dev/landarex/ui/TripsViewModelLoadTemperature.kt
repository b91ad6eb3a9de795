/*
 * Reads the trip list once, then derives both the chart and the learned-trip count from that same
 * list.
 */
package dev.landarex.ui

import dev.landarex.core.derived.TemperatureConsumption

/** Temperature–consumption chart, rebuilt from all recorded trips. */
suspend fun TripsViewModel.loadTemperature(): TemperatureUi {
    val records = trips.trips()
    // Only the size of these points is kept, as totalLearnedTrips.
    val points = TemperatureConsumption.pointsFrom(records)
    return TemperatureUi(
        chart = TemperatureConsumption.chart(records),
        totalLearnedTrips = points.size,
        loaded = true,
    )
}
