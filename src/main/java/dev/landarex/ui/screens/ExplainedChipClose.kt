package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.PrimaryButton

// Buttons of the chip's explanation dialog: a single close button.
internal fun explainedChipClose(open: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    PrimaryButton(
        stringResource(R.string.s_close),
        onClick = { open.value = false },
        size = ButtonSize.Regular,
    )
}
