package dev.landarex.ui

/** Remove one charge session by id. */
internal class DeleteSessionAction(
    private val model: TripsViewModel,
    private val id: Long,
) {
    operator fun invoke() {
        // Runs on the caller's thread; nothing here switches dispatcher.
        model.trips.deleteSession(id)
    }
}
