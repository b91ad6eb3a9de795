/*
 * Shows the currency and the fixed AC and DC rates as three fields in one row, with a save button
 * at the end. Each field writes straight into a MutableState owned by the caller, so typing
 * changes only that state. The view model gets the values only when the button is pressed: first
 * the currency, then both rates.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.present.Units
import dev.landarex.ui.TariffUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.CarTextField
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.theme.CarDimens

/** Moeda e tarifas fixas AC/DC numa linha, gravadas juntas pelo botão. */
@Composable
internal fun ColumnScope.CurrencyAndFlatRatesContent(
    dimens: CarDimens,
    currency: MutableState<String>,
    ac: MutableState<String>,
    dc: MutableState<String>,
    trips: TripsViewModel,
    ui: TariffUi,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(dimens.gap), verticalAlignment = Alignment.CenterVertically) {
        // The suffix shows the currency sign only when it differs from the typed text, so a typed
        // symbol is not repeated beside itself.
        CarTextField(currency.value, { currency.value = it }, { Text(stringResource(R.string.s_currencycol)) }, Modifier.width(180.dp),
            suffix = Units.currencySign(currency.value).takeIf { it != currency.value })
        CarTextField(ac.value, { ac.value = it }, { Text(stringResource(R.string.s_acrate)) }, Modifier.width(240.dp),
            keyboardType = KeyboardType.Decimal)
        CarTextField(dc.value, { dc.value = it }, { Text(stringResource(R.string.s_dcrate)) }, Modifier.width(240.dp),
            keyboardType = KeyboardType.Decimal)
        PrimaryButton(stringResource(R.string.s_save), {
            // Blank or whitespace-only input falls back to ui.currency, so an empty field never
            // sends an empty currency.
            trips.setCurrency(currency.value.trim().ifEmpty { ui.currency })
            // Both rates go through number() and are passed in one call, after the currency.
            trips.setFlatRates(ac.value.number(), dc.value.number())
        })
    }
}
