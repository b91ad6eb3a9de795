/*
 * Holds the full state of a trips board in one immutable value: loading and filter settings,
 * grouped months with their expanded keys, trip records with totals, the selected trip and its
 * route, open dialogs and chart data. Two derived properties summarise which filters are active.
 */
package dev.landarex.ui

import dev.landarex.core.present.ChartBar
import dev.landarex.core.present.ChartMetric
import dev.landarex.core.present.TripFilter
import dev.landarex.core.present.TripMonth
import dev.landarex.core.present.TripSourceFilter
import dev.landarex.core.trips.RoutePoint
import dev.landarex.core.trips.TripRecord

/**
 * The defaults form the starting state: loading is true, every filter is ALL, collections are
 * empty, totals are zero and the nullable selections are null.
 */
data class TripsBoardUi(
    val loading: Boolean = true,
    val filter: TripFilter = TripFilter.ALL,
    val sourceFilter: TripSourceFilter = TripSourceFilter.ALL,
    val minDistanceKm: Int = 0,
    val filtersSheetOpen: Boolean = false,
    val months: List<TripMonth> = emptyList(),
    val expandedMonths: Set<Long> = emptySet(),
    val expandedDays: Set<Long> = emptySet(),
    val records: List<TripRecord> = emptyList(),
    val totalKm: Double = 0.0,
    val totalKwh: Double = 0.0,
    val avgConsumption: Double = 0.0,
    val totalCost: Double = 0.0,
    val driveCount: Int = 0,
    val stopCount: Int = 0,
    val parkedCount: Int = 0,
    val parkedMillis: Long = 0L,
    val parkedKwh: Double = 0.0,
    val drivingMillis: Long = 0L,
    val rangeFromMillis: Long = 0L,
    val rangeToMillis: Long = 0L,
    val selected: TripRecord? = null,
    val selectedRoute: List<RoutePoint> = emptyList(),
    val selectedRouteLoading: Boolean = false,
    val selectedMaximumSpeedKmh: Double? = null,
    val hasLocationPermission: Boolean = false,
    val actionsFor: TripRecord? = null,
    val deleteConfirm: TripRecord? = null,
    val detailMenuOpen: Boolean = false,
    val chartMetric: ChartMetric = ChartMetric.PER_100,
    val chartBars: List<ChartBar> = emptyList(),
    val selectedBarIndex: Int? = null,
    val currency: String = "AMD",
    val consumptionBaseline: Double? = null,
    val coldPenaltyPercent: Int? = null,
) {
    /**
     * Counts only sourceFilter and minDistanceKm, so the result is 0 to 2. For example, a non-ALL
     * source with minDistanceKm 5 gives 2. A minDistanceKm of 0 or below adds nothing, and the
     * main filter is never counted.
     */
    val advancedFilterCount: Int
        get() = (if (sourceFilter != TripSourceFilter.ALL) 1 else 0) + (if (minDistanceKm > 0) 1 else 0)

    /**
     * With filter at ALL and minDistanceKm 10, this is still true because the advanced count is 1.
     */
    val anyFilterActive: Boolean get() = filter != TripFilter.ALL || advancedFilterCount > 0
}
