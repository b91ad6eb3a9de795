/*
 * Shows the cancel and reset actions of a counter confirmation dialog; both set the shared
 * confirmReset state to null, and reset first asks the view model to clear the counter.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.DangerButton
import dev.landarex.ui.components.GhostButton

/** Cancel/Reset buttons for a counter dialog. Reset clears the counter and closes the dialog. */
@Composable
fun RowScope.ResetDialogButtons(trips: TripsViewModel, counter: Int, confirmReset: MutableState<Int?>) {
    // Cancel only sets confirmReset to null and leaves the counter unchanged.
    GhostButton(stringResource(R.string.s_cancel), { confirmReset.value = null })
    val c = counter
    DangerButton(stringResource(R.string.s_trips_reset), {
        // Resets the counter this composition was given.
        trips.resetCounter(c)
        confirmReset.value = null
    })
}
