package dev.landarex.core.trips

/** What happened to the trip at one state instant. */
sealed interface TripEvent {

    /** Nothing changed: moving stays moving, parked stays parked. */
    data object None : TripEvent

    /** A trip was opened from this baseline. */
    data class Opened(val baseline: OpenTrip) : TripEvent

    /** A trip was closed into this record. */
    data class Closed(val trip: TripRecord) : TripEvent
}
