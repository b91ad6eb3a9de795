package dev.landarex.ui

/** Remove one trip by id. */
internal class DeleteTripAction(
    private val model: TripsViewModel,
    private val id: Long,
) {
    operator fun invoke() {
        // Same call as ConfirmDeleteAction, but taking a bare id.
        model.trips.deleteTrip(id)
    }
}
