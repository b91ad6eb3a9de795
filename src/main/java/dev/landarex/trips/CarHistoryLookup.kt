/*
 * Models a history-database lookup as either a found file with a fingerprint and an optional
 * modification time, or a miss with a state and a reason.
 */
package dev.landarex.trips

import dev.landarex.core.trips.HistoryPathState
import java.io.File

/** Outcome of looking up the car's trip history database. */
sealed interface CarHistoryLookup {
    val state: HistoryPathState

    data class Found(
        val source: File,
        val fingerprint: String,
        val modifiedAtMillis: Long?,
    ) : CarHistoryLookup {
        /**
         * A Found result always reports FOUND, so callers can branch on state alone.
         */
        override val state: HistoryPathState get() = HistoryPathState.FOUND
    }

    data class NoDatabase(
        override val state: HistoryPathState,
        val why: String,
    ) : CarHistoryLookup
}
