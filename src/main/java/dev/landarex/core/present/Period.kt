package dev.landarex.core.present

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Which slice of history an app-recorded history view covers.
 */
enum class Period {
    /** Since midnight, local time, today. */
    TODAY,

    /** The last seven days, including today. */
    SEVEN_DAYS,

    /** Since the first of this month, local time. */
    MONTH,

    /** Since the first of this year, local time. */
    YEAR,

    /** Everything kept; nothing is filtered out. */
    ALL;

    /**
     * The oldest instant that counts as "in [this] period", as seen from [now].
     *
     * Null means there is no lower bound, as for [ALL].
     */
    fun startMillis(now: Long, zone: ZoneId): Long? {
        val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        val start = when (this) {
            TODAY -> today
            // Today counts as one of the seven, so go back six days: on the 10th, the period
            // starts at midnight on the 4th.
            SEVEN_DAYS -> today.minusDays(DAYS_IN_WEEK - 1L)
            MONTH -> today.withDayOfMonth(1)
            YEAR -> today.withDayOfYear(1)
            ALL -> return null
        }
        // atStartOfDay with the zone gives the first valid instant of that day, even when a
        // daylight-saving gap skips midnight.
        return start.atStartOfDay(zone).toInstant().toEpochMilli()
    }

    /**
     * Whether [time] falls on or after this period's start, with [now] as the sense of "now".
     *
     * [ALL] covers every time.
     */
    fun covers(time: Long, now: Long, zone: ZoneId): Boolean =
        startMillis(now, zone)?.let { time >= it } ?: true

    private companion object {
        /** Days in a week: today and the six before it. */
        const val DAYS_IN_WEEK = 7L
    }
}
