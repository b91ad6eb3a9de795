package dev.landarex.ui.screens.trips

import dev.landarex.core.derived.ParkedSession
import dev.landarex.core.trips.TripRecord

/**
 * One marker in the day's timeline — a [Drive] trip or a [Parked] session. Both kinds carry their
 * own start time so the day can be sorted by time ([timeline]).
 */
sealed interface TimelineEntry {
    /**
     * Sort key for timeline(); the sort is stable, so on equal starts a drive stays ahead of a
     * parked session.
     */
    val startMillis: Long

    data class Drive(val trip: TripRecord) : TimelineEntry {
        override val startMillis: Long get() = trip.startMillis
    }

    data class Parked(val session: ParkedSession) : TimelineEntry {
        override val startMillis: Long get() = session.startMillis
    }
}
