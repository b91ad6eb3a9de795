package dev.landarex.core.trips

/**
 * A single recorded GPS sample of the map route.
 */
data class RoutePoint(
    val id: Long = 0,
    val tripId: Long? = null, // null = not attached to a trip
    val atMillis: Long,
    val latitude: Double,
    val longitude: Double,
    val speedKmh: Double? = null,
    val altitudeM: Double? = null,
)
