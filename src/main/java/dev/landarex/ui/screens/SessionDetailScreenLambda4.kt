package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.charging.ChargingSession
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.DangerButton
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.theme.CarDimens

// Delete control that asks for confirmation before the session is removed.
internal fun actions(
    dimens: CarDimens,
    confirmingDeleteState: MutableState<Boolean>,
    trips: TripsViewModel,
    session: ChargingSession,
    navigator: Navigator,
): @Composable ColumnScope.() -> Unit {
    // The delegate writes straight through to confirmingDeleteState, so the flag belongs to the
    // caller and keeps its value when this lambda recomposes.
    var confirmingDelete by confirmingDeleteState
    return {
        // The first press only arms the confirmation; nothing is removed until the danger button
        // is pressed.
        if (!confirmingDelete) {
            SecondaryButton(
                text = stringResource(R.string.s_delete),
                onClick = { confirmingDelete = true },
            )
        } else {
            Text(stringResource(R.string.s_detail_delete_session_warning), style = MaterialTheme.typography.bodyMedium)
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimens.gap),
                verticalAlignment = Alignment.Top,
            ) {
                // The session is deleted first, then the screen is popped, so the detail view
                // never stays on a removed session.
                DangerButton(stringResource(R.string.s_detail_delete_permanently), onClick = {
                    trips.deleteSession(session.id)
                    navigator.back()
                })
                // Keeping it only clears the flag and returns to the single delete button.
                SecondaryButton(stringResource(R.string.s_detail_keep_it), onClick = { confirmingDelete = false })
            }
        }
    }
}
