/*
 * Column content that shows one summary line about the last run. It reads lastSync from the screen
 * state and draws nothing while that value is null. When a run is recorded, its outcome and its
 * imported, upgraded and refused counts go to TripsText.historyImport. The result, passed through
 * said, fills the s_data_last_run string resource.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.present.TripsText
import dev.landarex.ui.text.said

private class DataScreenLastSyncText(private val uiState: State<*>) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        val lastSync = dataScreenState(uiState).lastSync
        // When lastSync is null, this composable emits no Text at all and takes up no room.
        if (lastSync != null) {
            val s: String = stringResource(R.string.s_data_last_run, said(
                    TripsText.historyImport(lastSync.outcome, lastSync.imported, lastSync.upgraded,
                            lastSync.refused)))
            Text(
                text = s,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
