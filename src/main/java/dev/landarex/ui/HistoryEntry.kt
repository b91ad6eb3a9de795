package dev.landarex.ui

import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.trips.TripRecord

/**
 * One line in the History feed: either a drive or a charge. Each entry is timed by its own start time.
 */
sealed interface HistoryEntry {
    /** When this entry starts. */
    val atMillis: Long

    /**
     * A drive sits in the feed by when the trip started, not when it ended.
     */
    data class Drive(val trip: TripRecord) : HistoryEntry {
        override val atMillis: Long get() = trip.startMillis
    }

    /**
     * A charge is likewise placed by its session's start.
     */
    data class Charge(val session: ChargingSession) : HistoryEntry {
        override val atMillis: Long get() = session.startMillis
    }
}
