package dev.landarex.ui.screens.trips

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.SecondaryButton

/**
 * The explanation dialog's buttons: close it, or dismiss the notice and
 * close it.
 */
internal class CloseAndDismissButtons(
    private val trips: TripsViewModel,
    private val openState: MutableState<TripsExplanation?>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
            // Close only clears the dialog state; the notice and its chip stay.
            GhostButton(stringResource(R.string.s_close),
                onClick = { openState.value = null })
            // Dismiss drops the notice through the view model, then closes the dialog.
            SecondaryButton(stringResource(R.string.s_dismiss), onClick = {
                trips.dismissNotice()
                openState.value = null
            })
    }

}
