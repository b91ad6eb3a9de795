/*
 * Decides what the detail area shows for one animated content target. A null target renders the
 * summary pane, and a record builds the inputs for the trip detail pane. Route, loading, maximum
 * speed and menu state come from the board state only when the target is the selected trip. Any
 * other target gets an empty route, no loading, no speed and a closed menu.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import dev.landarex.core.present.Period
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.TripsBoardUi

internal class DetailAreaContent(private val state: TripsBoardUi, private val period: Period, private val callbacks: TripsCallbacks, private val banners: @Composable ColumnScope.() -> Unit, private val singlePane: Boolean) {
    @Composable
    operator fun invoke(AnimatedContent: AnimatedContentScope, target: TripRecord?) {
        // A null target means no trip is open, so the summary fills the area together with the
        // banners.
        if (target == null) {
            SummaryPane(state, period, callbacks, banners, Modifier.fillMaxSize())
        } else {
            val record = target
            // Matching by id rather than by reference means a new copy of the selected record
            // still counts as selected.
            val isSelected = state.selected?.id == record.id
            val id = target.id
            // Trips of the day that contains this record, or an empty list if no day does
            val detailGroup = remember(state.months, id) {
                state.months.asSequence().flatMap { it.days }
                    .firstOrNull { day -> day.trips.any { trip -> trip.id == id } }
                    ?.trips ?: emptyList()
            }
            val route = if (isSelected) state.selectedRoute else emptyList()
            val detailRouteLoading = isSelected && state.selectedRouteLoading
            val detailMaxSpeed = if (isSelected) state.selectedMaximumSpeedKmh else null
            // Permission, currency and consumption baseline pass through whether or not the target
            // is selected.
            val detailHasLocationPermission = state.hasLocationPermission
            val detailCurrency = state.currency
            val detailConsumptionBaseline = state.consumptionBaseline
            val detailMenuOpen = isSelected && state.detailMenuOpen
            val detailOnClose = callbacks.onCloseTrip
            // Remembered per callbacks and target, so the delete lambda keeps its identity across
            // recompositions and always deletes the record shown.
            val onDelete = remember(callbacks, target) { { callbacks.onRequestDelete(target) } }
            TripDetailPane(record, route, detailRouteLoading, detailMaxSpeed, detailHasLocationPermission, detailCurrency, detailConsumptionBaseline, detailGroup, singlePane, detailMenuOpen, detailOnClose, onDelete, callbacks.onOpenDetailMenu, callbacks.onDismissDetailMenu, Modifier.fillMaxSize())
        }
    }

}
