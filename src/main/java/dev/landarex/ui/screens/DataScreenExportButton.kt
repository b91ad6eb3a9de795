package dev.landarex.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.PrimaryButton

private class DataScreenExportButton(
    private val trips: TripsViewModel,
    private val context: Context,
    private val uiState: State<*>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        val s = stringResource(R.string.s_data_export)
        PrimaryButton(
            s,
            {
                // The directory is resolved from the context at click time. The button stays
                // disabled while the view model reports busy.
                trips.exportCsv(exportDirectory(context))
            },
            enabled = !dataScreenState(uiState).busy,
        )
    }
}
