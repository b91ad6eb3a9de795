package dev.landarex.core.present

import dev.landarex.core.derived.ParkedSession
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource
import java.time.Instant
import java.time.ZoneId

/**
 * Presentation core of the **Trips** board.
 *
 * Given the recorded [TripRecord]s (each carrying its pre-computed `cost`) and
 * the [ParkedSession]s, it produces:
 * - the chart's [ChartBar] series ([chartBars]) for the selected period and
 *   metric;
 * - the [TripFilter] / [TripSourceFilter] / minimum-distance slicing
 *   ([applyFilters] / [applyParkedFilters]);
 * - the **month → day → event** timeline ([group]), newest events first, with
 *   month/day rollups (distance / energy / mean consumption / cost).
 *
 * Chart buckets are calendar days or calendar months in the caller's [ZoneId].
 */
object TripsBoard {

    /**
     * Upper bound on the number of calendar slots of a chart series; a span with
     * more slots falls back to the populated bars only.
     */
    const val MAX_CALENDAR_SLOTS: Int = 48

    /** Minimum-distance filter stops (km): any / 1 / 5 / 20. */
    val MIN_DISTANCE_OPTIONS_KM: List<Int> = listOf(0, 1, 5, 20)

    private const val PER_100_KM = 100.0

    /**
     * Slices [trips] by tier, data source and minimum distance. A trip is a STOP
     * when its [TripRecord.distanceKm] is `0` or unknown; stops always pass the
     * minimum-distance check.
     */
    fun applyFilters(
        trips: List<TripRecord>,
        filter: TripFilter,
        source: TripSourceFilter,
        minDistanceKm: Int,
    ): List<TripRecord> = trips.filter { trip ->
        val stop = isStop(trip)
        val tierOk = when (filter) {
            TripFilter.ALL -> true
            TripFilter.DRIVES_ONLY -> !stop
            TripFilter.STOPS_ONLY -> stop
        }
        val sourceOk = when (source) {
            TripSourceFilter.ALL -> true
            // Imported = car history (plain or upgraded); recorded = own
            // recordings and manual entries.
            TripSourceFilter.IMPORTED ->
                trip.source == TripSource.CAR_HISTORY || trip.source == TripSource.CAR_HISTORY_UPGRADED
            TripSourceFilter.RECORDED ->
                trip.source == TripSource.OWN_RECORDING || trip.source == TripSource.MANUAL
        }
        // Zero or a negative minimum turns the distance check off. Unknown distance counts as 0
        // km.
        val distanceOk = stop || minDistanceKm <= 0 || (trip.distanceKm ?: 0.0) >= minDistanceKm
        tierOk && sourceOk && distanceOk
    }

    /**
     * The parked sessions to show: none under "drives only" or the imported
     * source filter, otherwise all of [parked].
     */
    fun applyParkedFilters(
        parked: List<ParkedSession>,
        filter: TripFilter,
        source: TripSourceFilter,
    ): List<ParkedSession> =
        if (filter == TripFilter.DRIVES_ONLY || source == TripSourceFilter.IMPORTED) emptyList() else parked

    /**
     * The chart bar series for [period] in [metric].
     *
     * - **Today**: one bar per distinct trip start.
     * - **7d / Month**: one bar per calendar day; **Year / All**: one bar per
     *   calendar month.
     *
     * When the calendar slots of the span ([fromMillis]..[toMillis], or the
     * trips' own range for All) can be built and cover every populated bucket,
     * empty slots are filled with zero-value bars; otherwise only the populated
     * bars are returned.
     */
    fun chartBars(
        trips: List<TripRecord>,
        period: Period,
        metric: ChartMetric,
        filter: TripFilter,
        fromMillis: Long?,
        toMillis: Long?,
        zone: ZoneId,
    ): List<ChartBar> {
        // Returning early also keeps calendarSlots from calling minOf on an empty list, which
        // would throw.
        if (trips.isEmpty()) return emptyList()
        // "per 100" is a driving quantity: under the stops-only filter there are
        // no drives, so the energy metric is the fallback.
        val effectiveMetric = if (filter == TripFilter.STOPS_ONLY && metric == ChartMetric.PER_100) {
            ChartMetric.KWH
        } else {
            metric
        }

        val bucketOf: (Long) -> Long = when (period) {
            // Under Today, trips sharing an exact start millisecond fall into one bar.
            Period.TODAY -> { millis -> millis }
            Period.SEVEN_DAYS, Period.MONTH -> { millis -> startOfDay(millis, zone) }
            Period.YEAR, Period.ALL -> { millis -> startOfMonth(millis, zone) }
        }

        // The buckets are sorted before associate, and associate keeps insertion order, so
        // bars.values is chronological when it is returned directly.
        val bars = trips.groupBy { bucketOf(it.startMillis) }
            .entries
            .sortedBy { it.key }
            .associate { (bucket, members) ->
                val driven = members.sumOf { it.distanceKm ?: 0.0 }
                val energy = members.sumOf { it.energyKwh ?: 0.0 }
                val cost = members.sumOf { it.cost ?: 0.0 }
                val value = when (effectiveMetric) {
                    // Consumption is the ratio of the bucket's sums, not a mean of per-trip
                    // values. For example, 10 kWh over 50 km plus 5 kWh over 50 km gives 15
                    // kWh/100 km.
                    ChartMetric.PER_100 -> per100(energy, driven)
                    ChartMetric.KWH -> energy
                    ChartMetric.COST -> cost
                }
                // A populated bar starts at its earliest trip, not at the bucket key, while a
                // filler bar starts at its slot.
                bucket to ChartBar(
                    startMillis = members.minOf { it.startMillis },
                    value = value,
                    tripCount = members.size,
                )
            }

        val slots = calendarSlots(period, trips, fromMillis, toMillis, zone)
            ?: return bars.values.toList()
        // A populated bucket outside the calendar slots keeps the populated bars only.
        if (!bars.keys.all { it in slots }) return bars.values.toList()
        return slots.map { slot ->
            bars[slot] ?: ChartBar(startMillis = slot, value = 0.0, tripCount = 0)
        }
    }

    /**
     * Builds the month → day → event timeline. Trips and parked sessions merge
     * newest-first; month rollups are the sums over the month's trips, day
     * rollups the sums over the day's trips.
     */
    fun group(
        trips: List<TripRecord>,
        parked: List<ParkedSession>,
        zone: ZoneId,
    ): List<TripMonth> =
        (trips.map { it.startMillis to it } + parked.map { it.startMillis to it })
            .sortedByDescending { it.first }
            .groupBy { startOfMonth(it.first, zone) }
            .map { (monthStart, monthEvents) ->
                val days = monthEvents.groupBy { startOfDay(it.first, zone) }
                    .map { (dayStart, dayEvents) ->
                        val dayTrips = dayEvents.mapNotNull { it.second as? TripRecord }
                        // Parked sessions never enter the rollups. Stops add no distance, but
                        // their energy and cost still count.
                        val driven = dayTrips.sumOf { it.distanceKm ?: 0.0 }
                        val energy = dayTrips.sumOf { it.energyKwh ?: 0.0 }
                        // Events were sorted newest-first before grouping, and groupBy keeps that
                        // order, so months, days and each day's lists stay newest-first.
                        TripDay(
                            startOfDayMillis = dayStart,
                            totalKm = driven,
                            totalKwh = energy,
                            avgConsumption = per100(energy, driven),
                            totalCost = dayTrips.sumOf { it.cost ?: 0.0 },
                            trips = dayTrips,
                            parked = dayEvents.mapNotNull { it.second as? ParkedSession },
                        )
                    }
                val monthTrips = days.flatMap { it.trips }
                val driven = monthTrips.sumOf { it.distanceKm ?: 0.0 }
                val energy = monthTrips.sumOf { it.energyKwh ?: 0.0 }
                TripMonth(
                    startOfMonthMillis = monthStart,
                    totalKm = driven,
                    totalKwh = energy,
                    avgConsumption = per100(energy, driven),
                    totalCost = monthTrips.sumOf { it.cost ?: 0.0 },
                    days = days,
                )
            }

    /** A stop = a trip whose distance is 0 or unknown. */
    fun isStop(trip: TripRecord): Boolean = (trip.distanceKm ?: 0.0) == 0.0

    /** kWh / 100 km of a driving set — 0 when no distance was driven. */
    fun per100(energyKwh: Double, distanceKm: Double): Double =
        if (distanceKm > 0.0) energyKwh / distanceKm * PER_100_KM else 0.0

    /**
     * When midnight is skipped by a DST gap, atStartOfDay returns the first valid instant of the
     * date.
     */
    fun startOfDay(millis: Long, zone: ZoneId): Long =
        Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli()

    fun startOfMonth(millis: Long, zone: ZoneId): Long =
        Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().withDayOfMonth(1).atStartOfDay(zone)
            .toInstant().toEpochMilli()

    /**
     * The calendar slot starts (days for 7d / Month, months for Year / All) from
     * the first to the last instant of the span, inclusive. Null for Today, for a
     * missing or reversed span, or when the span has more than
     * [MAX_CALENDAR_SLOTS] slots.
     */
    private fun calendarSlots(
        period: Period,
        trips: List<TripRecord>,
        fromMillis: Long?,
        toMillis: Long?,
        zone: ZoneId,
    ): List<Long>? {
        val (first, last, monthly) = when (period) {
            Period.TODAY -> return null
            Period.SEVEN_DAYS, Period.MONTH -> Triple(fromMillis, toMillis, false)
            Period.YEAR -> Triple(fromMillis, toMillis, true)
            // All starts at the earliest trip and ignores fromMillis. Without toMillis it ends at
            // the latest trip.
            Period.ALL -> Triple(
                trips.minOf { it.startMillis },
                toMillis ?: trips.maxOf { it.startMillis },
                true,
            )
        }
        // A reversed span produces no slots rather than an empty series.
        if (first == null || last == null || last < first) return null
        val slots = mutableListOf<Long>()
        // Aligning the first slot the way bucketOf aligns trip starts is what lets the `in slots`
        // check in chartBars match bar keys exactly.
        var slot = if (monthly) startOfMonth(first, zone) else startOfDay(first, zone)
        // The loop may add one slot past MAX_CALENDAR_SLOTS, which is enough to signal overflow
        // without walking the whole span. For example, a five-year All span of 61 months stops at
        // 49 slots and then yields null.
        while (slot <= last && slots.size <= MAX_CALENDAR_SLOTS) {
            slots += slot
            val date = Instant.ofEpochMilli(slot).atZone(zone).toLocalDate()
            // Each next slot is rebuilt from the local date rather than by adding fixed
            // milliseconds. This keeps 23- and 25-hour days on the same midnights that startOfDay
            // produces.
            slot = (if (monthly) date.plusMonths(1) else date.plusDays(1))
                .atStartOfDay(zone).toInstant().toEpochMilli()
        }
        // Null here makes chartBars fall back to the populated bars only.
        return slots.takeIf { it.size <= MAX_CALENDAR_SLOTS }
    }
}
