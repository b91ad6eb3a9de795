package dev.landarex.ui

/** The location-permission dialog came back: start the route recorder. */
suspend fun TripsViewModel.onLocationPermissionResult() {
    // No grant result is passed in, so this starts after any answer.
    trips.routes.start()
}
