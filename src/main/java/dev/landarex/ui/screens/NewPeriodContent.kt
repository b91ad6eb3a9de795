package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.tariff.TariffPeriod
import dev.landarex.core.tariff.TripPricingRule
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.CarTextField
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.theme.CarDimens
import java.time.LocalDate
import java.time.ZoneId

/**
 * Holds no state of its own; every field edits a MutableState owned by the caller, so typed input
 * lasts as long as those states do.
 */
private class NewPeriodContent(
    private val dimens: CarDimens,
    private val currency: String,
    private val dateState: MutableState<String>,
    private val acState: MutableState<String>,
    private val dcState: MutableState<String>,
    private val acLossState: MutableState<String>,
    private val dcLossState: MutableState<String>,
    private val ruleState: MutableState<TripPricingRule>,
    private val fixedPriceState: MutableState<String>,
    private val trips: TripsViewModel,
    private val zone: ZoneId,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(horizontalArrangement = Arrangement.spacedBy(dimens.gap), verticalAlignment = Alignment.CenterVertically) {
            CarTextField(dateState.value, { dateState.value = it }, label = { Text("Date") }, modifier = Modifier.width(220.dp))
            CarTextField(acState.value, { acState.value = it }, label = { Text("AC") }, modifier = Modifier.width(200.dp),
                keyboardType = KeyboardType.Decimal)
            CarTextField(dcState.value, { dcState.value = it }, label = { Text("DC") }, modifier = Modifier.width(200.dp),
                keyboardType = KeyboardType.Decimal)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(dimens.gap), verticalAlignment = Alignment.CenterVertically) {
            CarTextField(acLossState.value, { acLossState.value = it }, label = { Text("AC %") }, modifier = Modifier.width(200.dp),
                keyboardType = KeyboardType.Decimal)
            CarTextField(dcLossState.value, { dcLossState.value = it }, label = { Text("DC %") }, modifier = Modifier.width(200.dp),
                keyboardType = KeyboardType.Decimal)
        }
        val rule = ruleState.value
        val fixed = fixedPriceState.value
        HowDrivesArePriced(rule, fixed, currency, { ruleState.value = it }, { fixedPriceState.value = it })

        Row(horizontalArrangement = Arrangement.spacedBy(dimens.gap), verticalAlignment = Alignment.CenterVertically) {
            // Only an ISO date such as yyyy-MM-dd parses; blank or malformed text gives null,
            // which keeps the add button disabled.
            val date = runCatching { LocalDate.parse(dateState.value.trim()) }.getOrNull()
            val period = date?.let {
                // The period begins at the start of the parsed day in zone, so the boundary
                // follows local time.
                val start = TariffPeriod.startOfDayMillis(it, zone)
                // Blank or unparseable loss fields fall back to 10% for AC and 5% for DC. A Fixed
                // rule whose price does not parse is stored as HomeRate, so the period can still
                // be added.
                TariffPeriod.fromRates(
                    start,
                    acState.value.number(),
                    dcState.value.number(),
                    acLossState.value.number()?.toDouble() ?: 10.0,
                    dcLossState.value.number()?.toDouble() ?: 5.0,
                    ruleState.value.let { r ->
                        if (r is TripPricingRule.Fixed) fixedPriceState.value.number()?.let { n -> TripPricingRule.Fixed(n.toDouble()) }
                            ?: TripPricingRule.HomeRate else r
                    },
                )
            }
            PrimaryButton(stringResource(R.string.s_tariff_add_period), {
                // Uses the period built in this composition; the null check mirrors the enabled
                // flag.
                if (period != null) trips.putPeriod(period)
            }, enabled = period != null)
        }
        Text(stringResource(R.string.s_tariff_losses_note), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
