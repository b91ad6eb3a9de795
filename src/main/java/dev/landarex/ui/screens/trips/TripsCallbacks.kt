package dev.landarex.ui.screens.trips

import dev.landarex.core.present.ChartMetric
import dev.landarex.core.present.Period
import dev.landarex.core.present.TripFilter
import dev.landarex.core.present.TripSourceFilter
import dev.landarex.core.trips.TripRecord

/**
 * Presentational callbacks for the trips screen. Every callback is a plain function type
 * and defaults to a no-op.
 */
class TripsCallbacks(
    val onPeriod: (Period) -> Unit = {},
    val onFilter: (TripFilter) -> Unit = {},
    val onOpenFilters: () -> Unit = {},
    val onCloseFilters: () -> Unit = {},
    val onSourceFilter: (TripSourceFilter) -> Unit = {},
    val onMinDistance: (Int) -> Unit = {},
    val onResetFilters: () -> Unit = {},
    val onToggleMonth: (Long) -> Unit = {},
    val onToggleDay: (Long) -> Unit = {},
    val onSelectTrip: (TripRecord) -> Unit = {},
    val onCloseTrip: () -> Unit = {},
    val onLongPressTrip: (TripRecord) -> Unit = {},
    val onDismissActions: () -> Unit = {},
    val onShowDetailsFromActions: () -> Unit = {},
    val onDeleteFromActions: () -> Unit = {},
    val onRequestDelete: (TripRecord) -> Unit = {},
    val onDismissDelete: () -> Unit = {},
    val onConfirmDelete: () -> Unit = {},
    val onChartMetric: (ChartMetric) -> Unit = {},
    val onSelectBar: (Int?) -> Unit = {},
    val onOpenTemperature: () -> Unit = {},
    val onOpenDetailMenu: () -> Unit = {},
    val onDismissDetailMenu: () -> Unit = {},
    val onRefresh: () -> Unit = {},
)
