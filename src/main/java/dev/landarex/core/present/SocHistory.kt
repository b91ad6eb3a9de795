/*
 * Gathers start and end SoC percent readings from trips, charging sessions and parked sessions
 * into one time-ordered list bounded by a window.
 */
package dev.landarex.core.present

import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.derived.ParkedSession
import dev.landarex.core.trips.TripRecord

object SocHistory {

    fun of(
        trips: List<TripRecord>,
        sessions: List<ChargingSession>,
        parks: List<ParkedSession>,
        fromMillis: Long,
        toMillis: Long,
    ): List<SocPoint> {
        val points = mutableListOf<SocPoint>()

        // Drops a reading if either value is null, the percent is NaN or infinite, or the time
        // falls outside the inclusive window.
        fun addPoint(millis: Long?, pct: Double?) {
            if (millis != null && pct != null && pct.isFinite() && millis in fromMillis..toMillis) {
                points += SocPoint(millis, pct)
            }
        }

        trips.forEach {
            addPoint(it.startMillis, it.socStartPercent)
            addPoint(it.endMillis, it.socEndPercent)
        }
        sessions.forEach {
            addPoint(it.startMillis, it.socStartPercent)
            addPoint(it.endMillis, it.socEndPercent)
        }
        parks.forEach {
            addPoint(it.startMillis, it.socStartPercent)
            addPoint(it.endMillis, it.socEndPercent)
        }

        // sortedBy is stable and distinctBy keeps the first match, so at a shared millisecond a
        // trip point wins over session and park points.
        return points.sortedBy { it.atMillis }.distinctBy { it.atMillis }
    }
}
