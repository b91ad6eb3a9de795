/*
 * Lays out the activation screen as a full-size column whose padding shrinks for compact widths
 * and short heights. Inside it shows either the activated confirmation or the header, form and
 * footer, all driven by the view model's state holders.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.licence.LicenceStatus
import dev.landarex.ui.ActivationViewModel
import dev.landarex.ui.theme.Space

/**
 * Activation screen content: the confirmation once activated, otherwise the
 * step header, the activation form and the footer.
 */
@Composable
fun ActivationContent(
    compact: Boolean,
    short: Boolean,
    model: ActivationViewModel,
    uiState: State<ActivationViewModel.Ui>,
    statusState: State<LicenceStatus>,
) {
    // Horizontal padding depends only on compact and vertical padding only on short, so a compact
    // but tall screen still gets the wider top and bottom spacing.
    Column(
        Modifier
            .fillMaxSize()
            .padding(
                start = if (compact) Space.wide else Space.page,
                top = if (short) Space.section else Space.wide,
                end = if (compact) Space.wide else Space.page,
                bottom = if (short) Space.gutter else Space.section,
            ),
        Arrangement.Top,
        Alignment.Start,
    ) {
        when {
            // Reading uiState.value here subscribes this composable to it, so when activated
            // flips, it recomposes and replaces the whole form with the confirmation.
            uiState.value.activated ->
                    Activated()
            else -> {
                StepHeader(
                    stringResource(R.string.l_activation_title),
                    stringResource(R.string.l_activation_subtitle),
                    short,
                )
                StepBody {
                    // The state holders are passed unread, so their values are read inside the
                    // form's own composable.
                    ActivationStepBody(this, uiState, statusState, model)
                }
                Spacer(Modifier.height(Space.tight))
                Footer(uiState.value, statusState.value, model)
            }
        }
    }
}
