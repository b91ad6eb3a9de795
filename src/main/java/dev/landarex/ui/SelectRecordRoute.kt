package dev.landarex.ui

import dev.landarex.core.trips.TripRecord

/** Route points for a trip shown in detail. */
internal suspend fun TripsViewModel.selectRecordRoute(trip: TripRecord) =
    trips.routePoints(trip.id)
