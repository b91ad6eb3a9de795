package dev.landarex.core.present

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Groups already-loaded rows into a calendar-month → calendar-day tree, in the given bucketing zone.
 * It only **buckets** the rows; it does no aggregation.
 *
 * Each [Month]/[Day] carries the **positions** (indices into the input list) of its rows rather than
 * the rows themselves, so the caller can map positions back to its own row ids.
 *
 * ## Ordering
 * [Month]/[Day] are emitted newest-first. Within a day, positions are ordered newest-first by time,
 * and rows with equal times keep their input order.
 */
object TimelineGrouping {

    /**
     * @param moments the time (epoch millis) of each row, **in input order**.
     * @param zone the month/day bucketing zone, used for all rows.
     */
    fun group(moments: List<Long>, zone: ZoneId): List<Month> {
        if (moments.isEmpty()) return emptyList()
        // Visit positions newest-first (by time; ties keep input order) so the inner day lists, and the
        // LinkedHashMap insertion order, come out already newest-first.
        val order = moments.indices.sortedWith(
            compareByDescending<Int> { moments[it] }.thenBy { it },
        )
        // month key (its start millis) → day key (its start millis) → positions, both insertion-ordered.
        val months = LinkedHashMap<Long, LinkedHashMap<Long, MutableList<Int>>>()
        for (i in order) {
            // The date is taken in the bucketing zone, so a row at 23:30 UTC lands on the next day
            // in a zone two hours ahead.
            val d = Instant.ofEpochMilli(moments[i]).atZone(zone).toLocalDate()
            // atStartOfDay(zone) gives the first valid instant of the date, so a day whose
            // midnight falls in a transition gap still gets a real key.
            val dayKey = d.atStartOfDay(zone).toInstant().toEpochMilli()
            val monthKey = d.withDayOfMonth(1).atStartOfDay(zone).toInstant().toEpochMilli()
            months.getOrPut(monthKey) { LinkedHashMap() }.getOrPut(dayKey) { mutableListOf() }.add(i)
        }
        // Map iteration follows insertion order, so months and days stay newest-first as visited.
        return months.map { (monthKey, days) ->
            Month(monthKey, days.map { (dayKey, pos) -> Day(dayKey, pos) })
        }
    }

    /** One calendar day: its start millis (the day key) and the positions of its rows, in order. */
    data class Day(val startOfDayMillis: Long, val positions: List<Int>)

    /** One calendar month: its start millis (the month key) and its days, newest-first. */
    data class Month(val startOfMonthMillis: Long, val days: List<Day>)
}
