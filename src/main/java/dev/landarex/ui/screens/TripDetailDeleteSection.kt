/*
 * Provides a two-step delete control for one trip. The confirmingDelete state is owned by the
 * caller and switches the section between a plain Delete button and a warning with two choices.
 * Confirming asks TripsViewModel to delete the trip by its id and then navigates back, while
 * declining only clears the flag. Because the flag lives outside this class, the chosen step
 * survives recomposition of this section.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.DangerButton
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.theme.CarDimens

internal class TripDetailDeleteSection(
    private val dimens: CarDimens,
    private val confirmingDelete: MutableState<Boolean>,
    private val trips: TripsViewModel,
    private val trip: TripRecord,
    private val navigator: Navigator,
) {
    @Composable
    fun ColumnScope.SectionCard() {
        // Setting the flag to true recomposes this section into its confirm branch. No deletion
        // happens on this first tap.
        if (!confirmingDelete.value) {
            SecondaryButton(stringResource(R.string.s_delete),
                onClick = { confirmingDelete.value = true })
        } else {
            Text(stringResource(R.string.s_detail_delete_drive_warning),
                style = MaterialTheme.typography.bodyMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(dimens.gap),
                verticalAlignment = Alignment.Top) {
                DangerButton(stringResource(R.string.s_detail_delete_permanently),
                    onClick = { trips.deleteTrip(trip.id); navigator.back() })
                SecondaryButton(stringResource(R.string.s_detail_keep_it),
                    onClick = { confirmingDelete.value = false })
            }
        }
    }
}
