/*
 * Draws the trips screen's filter sheet and its two trip dialogs from state and lambdas passed in
 * by the caller. FiltersSheet reads TripsBoardUi and passes each choice to TripsCallbacks, so a
 * selection only shows once the caller's state changes. Both dialogs take a TripRecord and build
 * their text through recordSummary, which branches on isStop. Apart from one remembered
 * interaction source, nothing here holds state.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import dev.landarex.R
import dev.landarex.core.present.TripSourceFilter
import dev.landarex.core.present.TripsBoard
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.TripsBoardUi
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.DangerButton
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SectionHeader
import dev.landarex.ui.components.SegmentedControl
import dev.landarex.ui.components.SideSheet
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

/*
 * The trips screen's modal layer — filters side sheet, per-trip actions dialog and
 * delete confirmation.
 */

private val SHEET_WIDTH = 880.dp

/** Filters — a right-edge side sheet over a full-screen scrim, with two
 *  independent discrete controls:
 *  - source: everything / recorded only / imported only;
 *  - distance: any length or a minimum distance in km.
 */
@Composable
fun BoxScope.FiltersSheet(
    state: TripsBoardUi,
    callbacks: TripsCallbacks,
) {
    // When the sheet is closed nothing is emitted, so callers can place FiltersSheet in their Box
    // on every recomposition; the remembered interaction source below is not kept while closed and
    // is created anew on reopening.
    if (!state.filtersSheetOpen) return
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // Scrim behind the sheet; a click on it closes the sheet.
    val scrimInteraction = remember { MutableInteractionSource() }
    // matchParentSize is only available inside a BoxScope, which is why FiltersSheet is a BoxScope
    // extension. The scrim comes before SideSheet, so the sheet is drawn above it, and indication
    // = null removes the press ripple on the scrim.
    Box(
        modifier =
            Modifier
                .matchParentSize()
                .background(colors.scrim)
                .clickable(
                    interactionSource = scrimInteraction,
                    indication = null,
                    onClick = callbacks.onCloseFilters,
                ),
    )
    // Done and the scrim both call onCloseFilters, so closing keeps whatever was chosen. Reset is
    // enabled only while state.anyFilterActive is true.
    SideSheet(
        modifier = Modifier.align(Alignment.CenterEnd),
        title = stringResource(R.string.s_trips_filters_title),
        width = SHEET_WIDTH,
        trailing = {
            GhostButton(
                text = stringResource(R.string.s_trips_filters_reset),
                onClick = callbacks.onResetFilters,
                enabled = state.anyFilterActive,
            )
            PrimaryButton(
                text = stringResource(R.string.s_trips_filters_done),
                onClick = callbacks.onCloseFilters,
            )
        },
    ) {
        // Source — all / recorded only / imported only.
        SectionHeader(stringResource(R.string.s_trips_filter_source_title))
        Text(
            text = stringResource(R.string.s_trips_filter_source_body),
            color = colors.textSecondary,
            style = type.body,
        )
        // The options are every TripSourceFilter entry in declaration order, and sourceLabel turns
        // each one into its string resource.
        SegmentedControl(
            options = TripSourceFilter.entries,
            selected = state.sourceFilter,
            label = { stringResource(sourceLabel(it)) },
            modifier = Modifier.fillMaxWidth(),
            onSelect = callbacks.onSourceFilter,
        )
        Spacer(Modifier.height(Space.wide))// gap before the distance section
        // Distance — discrete minimum steps.
        SectionHeader(stringResource(R.string.s_trips_filter_distance_title))
        Text(
            text = stringResource(R.string.s_trips_filter_distance_body),
            color = colors.textSecondary,
            style = type.body,
        )
        // Options are whole kilometre values from TripsBoard. A value of 0 shows the "any" label,
        // and any other value, such as 5, is passed as the format argument of the distance string.
        SegmentedControl(
            options = TripsBoard.MIN_DISTANCE_OPTIONS_KM,
            selected = state.minDistanceKm,
            label = { km ->
                if (km == 0) {
                    stringResource(R.string.s_trips_filter_distance_any)
                } else {
                    stringResource(R.string.s_trips_filter_distance_value, km)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            onSelect = callbacks.onMinDistance,
        )
        Spacer(Modifier.height(Space.gap))
    }
}

/**
 * Because this when returns a value over the enum, adding a TripSourceFilter entry will not
 * compile until it is given a label here.
 */
private fun sourceLabel(filter: TripSourceFilter): Int =
    when (filter) {
        TripSourceFilter.ALL -> R.string.s_trips_filter_source_all
        TripSourceFilter.RECORDED -> R.string.s_trips_filter_source_recorded
        TripSourceFilter.IMPORTED -> R.string.s_trips_filter_source_imported
    }

/** A record's one-line summary — its time range paired with the duration for stops,
 *  or the kilometre figure for trips.
 */
@Composable
private fun recordSummary(record: TripRecord): String {
    // Stops show their duration when spanMillis gives one and the generic stop label when it is
    // null. Trips show kmText, or a dash when that is null.
    val moment =
        if (isStop(record)) {
            spanMillis(record)?.let { durationText(it) } ?: stringResource(R.string.s_trips_stop_label)
        } else {
            kmText(record.distanceKm) ?: "—"
        }
    val range = timeRangeText(record)
    // The time range goes into the pair string first and the duration or distance second, so both
    // dialogs share this wording.
    return stringResource(R.string.s_trips_value_pair, range, moment)
}

/** The per-trip actions dialog — show details or delete. */
@Composable
fun TripActionsDialog(
    trip: TripRecord,
    onDismiss: () -> Unit,
    onShowDetails: () -> Unit,
    onDelete: () -> Unit,
) {
    // The title is the day of the record's start time, and the icon follows the stop check. The
    // weighted spacer pushes Delete away from Cancel and Show details. Every button only calls its
    // lambda, so closing the dialog is left to the caller.
    CarDialog(
        title = dayLabel(trip.startMillis),
        onDismissRequest = onDismiss,
        body = recordSummary(trip),
        icon = if (isStop(trip)) CarIcons.parking else CarIcons.trips,
        actions = {
            DangerButton(
                text = stringResource(R.string.s_delete),
                onClick = onDelete,
            )
            Spacer(Modifier.weight(1f))
            GhostButton(
                text = stringResource(R.string.s_cancel),
                onClick = onDismiss,
            )
            PrimaryButton(
                text = stringResource(R.string.s_trips_show_details),
                onClick = onShowDetails,
            )
        },
    )
}

/**
 * Asks for confirmation before a trip or stop is deleted. Only the Delete button calls onConfirm,
 * while Cancel and a dismiss request call onDismiss.
 */
@Composable
fun DeleteTripDialog(
    trip: TripRecord,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val stop = isStop(trip)
    val title = stringResource(if (stop) R.string.s_trips_delete_stop_title else R.string.s_trips_delete_title)
    // The record's summary is passed as the format argument, so the body names the record's time
    // range and its duration or distance.
    val body =
        stringResource(
            if (stop) R.string.s_trips_delete_stop_body else R.string.s_trips_delete_body,
            recordSummary(trip),
        )
    // The danger tint and the delete icon set this dialog apart from the actions dialog, and here
    // Cancel comes before Delete.
    CarDialog(
        title = title,
        onDismissRequest = onDismiss,
        body = body,
        icon = CarIcons.delete,
        tint = LocalCarColors.current.danger,
        actions = {
            GhostButton(
                text = stringResource(R.string.s_cancel),
                onClick = onDismiss,
            )
            DangerButton(
                text = stringResource(R.string.s_delete),
                onClick = onConfirm,
            )
        },
    )
}
