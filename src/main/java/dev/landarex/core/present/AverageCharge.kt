package dev.landarex.core.present

import dev.landarex.core.derived.LifetimeAggregates

/**
 * The time-weighted mean charge level (see [LifetimeAggregates.averageSocPercent]).
 *
 * Two windows: over all recorded history, and [sinceChargePercent] from a given start, which is
 * null when no start is known.
 */
data class AverageCharge(
    /** Mean charge level since the given start, or null without one. */
    val sinceChargePercent: Double?,
    /** Mean charge level over everything in the trend; null until anything has been seen. */
    val allTimePercent: Double?,
) {
    companion object {
        /**
         * From the trend's oldest point.
         *
         * The points are not assumed to be ordered, so the oldest point is found by looking.
         */
        fun of(points: List<SocPoint>, sinceMillis: Long?, nowMillis: Long): AverageCharge {
            // minOf throws on an empty list, so an empty trend must return before it.
            if (points.isEmpty()) return NONE

            val data = points.map { it.atMillis to it.percent }
            val start = points.minOf { it.atMillis }

            // The all-time window runs from the oldest point to now: points at 1000 and 5000 with
            // now at 9000 are averaged over 1000 to 9000.
            val allTime = LifetimeAggregates.averageSocPercent(data, start, nowMillis)

            // A start at or after now leaves an empty stretch with nothing to average.
            val since =
                if (sinceMillis == null || sinceMillis >= nowMillis) null
                else LifetimeAggregates.averageSocPercent(data, sinceMillis, nowMillis)

            return AverageCharge(since, allTime)
        }

        val NONE = AverageCharge(null, null)
    }
}
