/*
 * Renders the tariff step of onboarding: a currency field above a row holding the ac and dc price
 * fields. It keeps no state; each edit is sent up through its callback, and the caller passes the
 * new value back in.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import dev.landarex.R
import dev.landarex.ui.theme.Space

@Composable
internal fun OnboardingCarStepTariffsPanel(
    currency: String,
    onCurrency: (String) -> Unit,
    sign: String?,
    invalid: String,
    ac: String,
    onAc: (String) -> Unit,
    perKwh: String,
    dc: String,
    onDc: (String) -> Unit,
) {
    PanelTitle(stringResource(R.string.s_onboard_tariffs))
    Spacer(Modifier.height(Space.gap))
    // Typed currency is cut to five characters before onCurrency, and it is flagged while blank;
    // the suffix shows sign only when it differs from the currency text, so "€" beside "EUR"
    // appears, while a null sign or one equal to the currency shows nothing.
    WizardField(
        label = stringResource(R.string.s_onboard_currency),
        value = currency,
        onValueChange = { onCurrency(it.take(5)) },
        suffix = sign.takeIf { it != currency },
        invalidText = invalid,
        invalid = currency.isBlank(),
        keyboardType = KeyboardType.Text
    )
    Spacer(Modifier.height(Space.gap))
    Row(
        horizontalArrangement = Arrangement.spacedBy(Space.gap)
    ) {
        // Edits pass through numeric before onAc, and the field is flagged while number returns
        // null for the text; equal weights split the row in half.
        WizardField(
            label = stringResource(R.string.s_onboard_tariff_home),
            value = ac,
            onValueChange = { onAc(numeric(it)) },
            suffix = perKwh,
            invalidText = invalid,
            invalid = (number(ac)) == null,
            modifier = Modifier.weight(1f)
        )
        // Only this last field sets ImeAction.Done, so the keyboard finishes input here.
        WizardField(
            label = stringResource(R.string.s_onboard_tariff_dc),
            value = dc,
            onValueChange = { onDc(numeric(it)) },
            suffix = perKwh,
            invalidText = invalid,
            invalid = (number(dc)) == null,
            modifier = Modifier.weight(1f),
            imeAction = ImeAction.Done
        )
    }
}
