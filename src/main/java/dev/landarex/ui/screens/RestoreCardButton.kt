package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.components.SecondaryButton

/**
 * Both buttons are hidden while a confirmation is pending, so the confirm prompt cannot be opened
 * twice.
 */
internal class RestoreCardButton(
    private val busy: Boolean,
    private val confirming: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        if (!confirming.value) {
            SecondaryButton(
                label = stringResource(R.string.s_data_restore),
                onClick = remember { { confirming.value = true } },
                enabled = !busy,
            )
        }
    }
}
