package dev.landarex.ui

/** One drive plus its extras: its top speed and whether location permission is granted. */
suspend fun TripsViewModel.loadTrip(id: Long): TripsViewModel.TripDetailUi {
    val record = trips.trips().firstOrNull { it.id == id }
    // An unknown id gives a null trip and null top speed; permission is still read.
    return TripsViewModel.TripDetailUi(
        trip = record,
        maxSpeedKmh = record?.let { trips.maximumSpeedKmh(it.id) },
        hasLocationPermission = trips.routes.hasPermission(),
        loaded = true,
    )
}
