/*
 * Row content with a single button that calls trips.runSync. While the screen state reports busy,
 * the button is disabled and shows the working label; otherwise it shows the run-now label.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.PrimaryButton

private class DataScreenRunButton(
    private val trips: TripsViewModel,
    private val uiState: State<*>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The label and the enabled flag both come from the same busy value, so a disabled button
        // always reads as working.
        val label = if (dataScreenState(uiState).busy) {
            stringResource(R.string.s_working)
        } else {
            stringResource(R.string.s_data_run_now)
        }
        PrimaryButton(
            label = label,
            onClick = trips::runSync,
            enabled = !dataScreenState(uiState).busy,
        )
    }
}
