/*
 * Shows a title, body text and one toggle chip for the VIN check digit. The chip's selected state
 * and icon both follow ui.checkDigitConfirmed, and a click sends the opposite value to the model.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.ActivationViewModel
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarType
import dev.landarex.ui.theme.Space

/** Callout asking the user to confirm the VIN check digit. */
@Composable
fun ColumnScope.VinTypedCallout(
    type: CarType,
    colors: CarColors,
    ui: ActivationViewModel.Ui,
    model: ActivationViewModel,
) {
    Text(
        stringResource(R.string.l_vin_check_title),
        color = colors.textPrimary,
        style = type.bodyStrong,
    )
    Text(
        stringResource(R.string.l_vin_check_body),
        color = colors.textPrimary,
        style = type.label,
    )
    Spacer(Modifier.height(Space.tight))
    // The chip holds no state of its own, so its look changes only after the model updates ui and
    // this callout recomposes with the new value.
    ChoiceChip(
        text = stringResource(R.string.l_vin_check_confirm),
        selected = ui.checkDigitConfirmed,
        onClick = { model.confirmCheckDigit(!ui.checkDigitConfirmed) },
        leading =
            when {
                // The icon is chosen from the same flag as selected, so the icon and the highlight
                // always match.
                ui.checkDigitConfirmed -> CarIcons.check
                else -> CarIcons.unticked
            },
    )
}
