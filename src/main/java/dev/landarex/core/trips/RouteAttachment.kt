package dev.landarex.core.trips

/**
 * Pure, testable helper: which unattached route points fall inside a closed trip's
 * window and so belong to it. Points outside the window are left unattached and never
 * deleted here.
 */
object RouteAttachment {
    fun claim(trip: TripRecord, unattached: List<RoutePoint>): List<Long> {
        val end = trip.endMillis ?: return emptyList() // only closed trips
        // Both window ends are inclusive, and points already attached to a trip are never
        // reclaimed.
        return unattached.filter { it.tripId == null && it.atMillis in trip.startMillis..end }
            .map { it.id }
    }
}
