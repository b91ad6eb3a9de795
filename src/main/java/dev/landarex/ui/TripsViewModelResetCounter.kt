package dev.landarex.ui

/** Resets the counter in the given slot. */
suspend fun TripsViewModel.resetCounter(slot: Int) {
    // Slots match loadTripsUi: 0 feeds liveKm, 1 feeds battery.
    trips.resetCounter(slot)
}
