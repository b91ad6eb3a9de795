/*
 * Renders the connection card body: a headline and a muted detail line read from a State of
 * ConnectionCard, then a row of two secondary buttons. Clicks reach MainViewModel through small
 * remembered callbacks, with reconnect calling retryHelper and diagnostics calling refreshDiagnostics.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.ConnectionCard
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarDimens

/** Body of the connection section card: headline, detail and the reconnect/diagnostics buttons. */
@Composable
internal fun ColumnScope.ConnectionContent(
    dimens: CarDimens,
    connection: State<ConnectionCard>,
    main: MainViewModel,
) {
        Text(said(connection.value.headline), style = MaterialTheme.typography.titleMedium)
        Text(
            said(connection.value.detail),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(dimens.gap), verticalAlignment = Alignment.Top) {
            val reconnectLabel = stringResource(R.string.s_home_reconnect)
            // remember keyed on main keeps one action object across recompositions and builds a
            // new one only when a different view model is passed, so the button receives the same
            // onClick each time.
            val retry = remember(main) { { main.retryHelper() } }
            SecondaryButton(reconnectLabel, onClick = retry)
            val diagnosticsLabel = stringResource(R.string.s_diagnostics)
            // Keyed the same way as the reconnect action.
            val refresh = remember(main) { { main.refreshDiagnostics() } }
            SecondaryButton(diagnosticsLabel, onClick = refresh)
        }
}
