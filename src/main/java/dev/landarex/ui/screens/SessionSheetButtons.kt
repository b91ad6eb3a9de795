package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.charging.ChargingSession
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.DangerButton
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.theme.CarIcons

/**
 * Buttons for the session sheet. Only the first element of the shown pair is used, and when no
 * pair is shown both buttons do nothing.
 */
internal class SessionSheetButtons(
    private val shown: Pair<ChargingSession, *>?,
    private val onDelete: (ChargingSession) -> Unit,
    private val onDetails: (ChargingSession) -> Unit,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Click handlers are remembered until the shown session or the callback changes
        DangerButton(
            label = stringResource(R.string.s_delete),
            onClick = remember(shown, onDelete) {
                {
                    // A null pair makes the click a no-op instead of calling onDelete.
                    shown?.first?.let { onDelete(it) }
                }
            },
            icon = CarIcons.deleteOutline,
            size = ButtonSize.Large,
        )
        // The weighted spacer takes the leftover width, pushing the details button to the row's
        // far end.
        Spacer(Modifier.weight(1f))
        PrimaryButton(
            label = stringResource(R.string.s_charging_open_full),
            onClick = remember(shown, onDetails) {
                {
                    shown?.first?.let { onDetails(it) }
                }
            },
            icon = CarIcons.infoOutline,
        )
    }
}
