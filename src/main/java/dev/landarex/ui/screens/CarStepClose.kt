/*
 * Closes the car picker: the ghost button writes false into the picking flag that CarStepContent
 * passes on to CarStepPanel.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.components.GhostButton

/** Кнопка «Закрыть» в диалоге выбора авто: завершает выбор. */
@Composable
internal fun CarStepClose(picking: MutableState<Boolean>) {
    GhostButton(stringResource(R.string.s_close), { picking.value = false })
}
