package dev.landarex.ui

import dev.landarex.core.trips.TripRecord

/** The user confirms the pending delete: remove the trip. */
internal class ConfirmDeleteAction(
    private val model: TripsViewModel,
    private val trip: TripRecord,
) {
    operator fun invoke() {
        // Deletes by the trip's id only; no other field is consulted.
        model.trips.deleteTrip(trip.id)
    }
}
