/*
 * Bridges the step body to the form by unwrapping both state holders and running ActivationForm as
 * an extension on the given column scope.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import dev.landarex.licence.LicenceStatus
import dev.landarex.ui.ActivationViewModel

@Composable
fun ActivationStepBody(
    scope: ColumnScope,
    uiState: State<ActivationViewModel.Ui>,
    statusState: State<LicenceStatus>,
    model: ActivationViewModel,
) {
    scope.ActivationForm(uiState.value, statusState.value, model)
}
