package dev.landarex.ui

/** Store a meter reading for the session with [id]; an unknown id is ignored. */
internal suspend fun TripsViewModel.applyMeterReading(id: Long, kwh: Double?) {
    val session = trips.sessions().firstOrNull { it.id == id } ?: return
    // Only kwh changes; every other session field is copied unchanged.
    trips.editSession(session.copy(kwh = kwh))
}
