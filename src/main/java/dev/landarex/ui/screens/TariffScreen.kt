/*
 * Builds the tariff settings screen, which reads one TariffUi snapshot from TripsViewModel and
 * sends every edit back through the model's setters rather than changing the snapshot.
 * TariffScreen asks for a refresh once, then stacks an optional notice card, the currency and flat
 * rates, the saved periods, a form for adding a period and the measured losses. The editors keep
 * what is typed in local Compose state and parse it only when a button is pressed or a period is
 * built. Decimal input goes through String.number(), so a comma or a dot both count as the decimal
 * mark.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.present.Units
import dev.landarex.core.tariff.TariffPeriod
import dev.landarex.core.tariff.TripPricingRule
import dev.landarex.core.text.Measure
import dev.landarex.core.text.MomentStyle
import dev.landarex.core.text.Say
import dev.landarex.ui.DetailScaffold
import dev.landarex.ui.Navigator
import dev.landarex.ui.TariffUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.CarTextField
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.SectionCard
import dev.landarex.ui.text.said
import dev.landarex.ui.text.saidOrNull
import dev.landarex.ui.theme.LocalCarDimens
import java.time.LocalDate
import java.time.ZoneId
import dev.landarex.ui.components.RowDivider

/**
 * Currency, then the flat home and fast rates, saved together by one button.
 */
@Composable
private fun CurrencyAndFlatRates(ui: TariffUi, model: TripsViewModel) {
    val dimens = LocalCarDimens.current
    // Each field's state is keyed on the matching value from ui, so a new currency or rate
    // arriving from the model replaces whatever was typed in that field.
    val currency = remember(ui.currency) { mutableStateOf(ui.currency) }
    val ac = remember(ui.flatAc) { mutableStateOf(ui.flatAc?.toString().orEmpty()) }
    val dc = remember(ui.flatDc) { mutableStateOf(ui.flatDc?.toString().orEmpty()) }
    SectionCard(
        title = stringResource(R.string.s_tariff_currency_section),
        note = stringResource(R.string.s_tariff_currency_note),
    ) {
        // Moeda e tarifas fixas AC/DC numa linha, gravadas juntas pelo botão.
        Row(horizontalArrangement = Arrangement.spacedBy(dimens.gap), verticalAlignment = Alignment.CenterVertically) {
            // The unit slot shows a sign only when Units.currencySign gives back something other
            // than the typed text, so a code with no distinct sign does not show itself twice.
            CarTextField(currency.value, { currency.value = it }, stringResource(R.string.s_currencycol), Modifier.width(180.dp),
                unit = Units.currencySign(currency.value).takeIf { it != currency.value })
            CarTextField(ac.value, { ac.value = it }, stringResource(R.string.s_acrate), Modifier.width(240.dp),
                keyboardType = KeyboardType.Decimal)
            CarTextField(dc.value, { dc.value = it }, stringResource(R.string.s_dcrate), Modifier.width(240.dp),
                keyboardType = KeyboardType.Decimal)
            PrimaryButton(stringResource(R.string.s_save), {
                // A blank or all-space currency keeps the current one instead of saving an empty
                // code.
                model.setCurrency(currency.value.trim().ifEmpty { ui.currency })
                // Rates that are blank or not numbers reach setFlatRates as null, and both rates
                // are always sent together.
                model.setFlatRates(ac.value.number(), dc.value.number())
            })
        }
    }
}

/// Picks the rule that prices a drive, with a rate field when the rule is a fixed rate.
@Composable
private fun HowDrivesArePriced(
    rule: TripPricingRule,
    ratePerKwh: String,
    currency: String,
    onRuleChange: (TripPricingRule) -> Unit,
    onRateChange: (String) -> Unit,
) {
    val dimens = LocalCarDimens.current
    Text(
        text = stringResource(R.string.s_tariff_rule_section),
        style = MaterialTheme.typography.titleSmall,
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(dimens.gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Choices are compared by TripPricingRule.nameOf, not by equality, so a Fixed rule at any
        // price marks the Fixed button, even though RULE_CHOICES holds Fixed at 0.0.
        RULE_CHOICES.forEach { choice ->
            val chosen = TripPricingRule.nameOf(choice) == TripPricingRule.nameOf(rule)
            val label = stringResource(shortRuleLabel(choice))
            SecondaryButton(
                text = if (chosen) {
                    stringResource(R.string.s_tariff_chosen, label)
                } else {
                    label
                },
                onClick = { onRuleChange(choice) },
            )
        }
    }
    // The rate field appears only for a Fixed rule; what it holds is passed up raw through
    // onRateChange and parsed by the caller.
    if (rule is TripPricingRule.Fixed) {
        CarTextField(
            value = ratePerKwh,
            onValueChange = onRateChange,
            label = stringResource(R.string.s_tariff_rule_fixed_rate),
            modifier = Modifier.width(260.dp),
            keyboardType = KeyboardType.Decimal,
        )
    }
    // The consequence text is built from the given rule, so for Fixed it shows the price carried
    // inside that rule rather than the text in the field.
    Text(
        text = ruleLabel(rule, currency),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // FromCharges is the one rule that adds a second note under the consequence text.
    if (rule == TripPricingRule.FromCharges) {
        Text(
            text = stringResource(R.string.s_tariff_walk_note),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun MeasuredLosses(ui: TariffUi) {
    SectionCard(
        title = stringResource(R.string.s_tariff_measured_losses),
    ) {
        val ac = ui.measuredAcLoss
        val dc = ui.measuredDcLoss
        // With neither loss measured, the card shows one message and the early return skips the
        // lines for each loss and the closing note.
        if (ac == null && dc == null) {
            Text(
                text = stringResource(R.string.s_tariff_no_measurements),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            return@SectionCard
        }
        // Each loss gets its own line only when it is present, so a lone AC or lone DC value still
        // shows, formatted as a fine percentage after conversion to Double.
        ac?.let {
            Text(
                stringResource(R.string.s_tariff_measured_ac, said(Say.Amount(it.toDouble(), Measure.PERCENT_FINE))),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        dc?.let {
            Text(
                stringResource(R.string.s_tariff_measured_dc, said(Say.Amount(it.toDouble(), Measure.PERCENT_FINE))),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Text(
            text = stringResource(R.string.s_tariff_measured_note),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun NewPeriod(currency: String, zone: ZoneId, model: TripsViewModel) {
    val dimens = LocalCarDimens.current
    // Every field edits a state held here, so typed input lasts as long as the screen does and is
    // not reset after a period is added.
    val dateState = remember { mutableStateOf(LocalDate.now().toString()) }
    val acState = remember { mutableStateOf("") }
    val dcState = remember { mutableStateOf("") }
    // These form defaults match the fallbacks used when the loss fields cannot be parsed, so a
    // field left as it is and a field cleared give the same 10 and 5 percent.
    val acLossState = remember { mutableStateOf("10.0") }
    val dcLossState = remember { mutableStateOf("5.0") }
    // A new period starts out priced at the home rate until another rule button is pressed.
    val ruleState = remember { mutableStateOf<TripPricingRule>(TripPricingRule.HomeRate) }
    val fixedPriceState = remember { mutableStateOf("") }
    SectionCard(
        title = stringResource(R.string.s_tariff_add_section),
        note = stringResource(R.string.s_tariff_add_note),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(dimens.gap), verticalAlignment = Alignment.CenterVertically) {
            CarTextField(dateState.value, { dateState.value = it }, label = "Date", modifier = Modifier.width(220.dp))
            CarTextField(acState.value, { acState.value = it }, label = "AC", modifier = Modifier.width(200.dp),
                keyboardType = KeyboardType.Decimal)
            CarTextField(dcState.value, { dcState.value = it }, label = "DC", modifier = Modifier.width(200.dp),
                keyboardType = KeyboardType.Decimal)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(dimens.gap), verticalAlignment = Alignment.CenterVertically) {
            CarTextField(acLossState.value, { acLossState.value = it }, label = "AC %", modifier = Modifier.width(200.dp),
                keyboardType = KeyboardType.Decimal)
            CarTextField(dcLossState.value, { dcLossState.value = it }, label = "DC %", modifier = Modifier.width(200.dp),
                keyboardType = KeyboardType.Decimal)
        }
        // For display, a Fixed rule takes its price from the field; if the text is not a number it
        // keeps the price already in the rule, 0.0 right after the Fixed button is pressed.
        val rule = ruleState.value.let { r ->
            if (r is TripPricingRule.Fixed) TripPricingRule.Fixed(fixedPriceState.value.number() ?: r.pricePerKwh) else r
        }
        val fixed = fixedPriceState.value
        HowDrivesArePriced(rule, fixed, currency, { ruleState.value = it }, { fixedPriceState.value = it })
        Row(horizontalArrangement = Arrangement.spacedBy(dimens.gap), verticalAlignment = Alignment.CenterVertically) {
            // The date must be ISO form such as 2024-03-01 once trimmed; anything that fails to
            // parse gives null and no period.
            val date = runCatching { LocalDate.parse(dateState.value.trim()) }.getOrNull()
            val period = date?.let {
                val start = TariffPeriod.startOfDayMillis(it, zone)
                // The period is rebuilt on every recomposition from the current text. Blank or
                // invalid AC and DC become null, unreadable losses fall back to 10.0 and 5.0, and
                // a Fixed rule whose price does not parse is saved as HomeRate; "0,3" becomes
                // Fixed(0.3).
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
            // The button is disabled while period is null, and the click checks again so that
            // putPeriod only ever receives a built period.
            PrimaryButton(stringResource(R.string.s_tariff_add_period), {
                if (period != null) model.putPeriod(period)
            }, enabled = period != null)
        }
        Text(stringResource(R.string.s_tariff_losses_note), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

// One row per period: start and rule, then the prices, then the losses, then a remove button.
@Composable
private fun PeriodRow(period: TariffPeriod, currency: String, zone: ZoneId, onRemove: () -> Unit) {
    val dimens = LocalCarDimens.current
    // The three text columns share weight 1f, so they split the width left over after the remove
    // button into equal thirds.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimens.gap),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = dimens.tightGap),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // The start is shown as a day in the given zone, so the same millis may fall on a
            // different date under another zone.
            Text(
                text = stringResource(R.string.s_tariff_from_date, said(Say.Moment(period.startMillis, zone, MomentStyle.DAY))),
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = ruleLabel(period.tripRule, currency),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            // If saidOrNull yields null for a price, orEmpty leaves a blank slot in the sentence
            // instead of failing.
            Text(
                text = stringResource(
                    R.string.s_tariff_home_is,
                    saidOrNull(Units.pricePerKwh(period.acPricePerKwh, currency)).orEmpty(),
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = stringResource(
                    R.string.s_tariff_fast_is,
                    saidOrNull(Units.pricePerKwh(period.dcPricePerKwh, currency)).orEmpty(),
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(
                    R.string.s_tariff_losses_are,
                    said(Say.Amount(period.acLossPercent, Measure.PERCENT)),
                    said(Say.Amount(period.dcLossPercent, Measure.PERCENT)),
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        SecondaryButton(text = stringResource(R.string.s_tariff_remove), onClick = onRemove)
    }
}

@Composable
fun TariffScreen(trips: TripsViewModel, navigator: Navigator) {
    val dimens = LocalCarDimens.current
    // The UI state is collected with lifecycle awareness, so updates are only gathered while the
    // screen's lifecycle is at least started.
    val ui by trips.tariffs.collectAsStateWithLifecycle()
    val zone = ZoneId.systemDefault()
    // Keyed on Unit, the refresh runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { trips.refreshTariffs() }

    DetailScaffold(title = stringResource(R.string.s_tariff_title), navigator = navigator) {
        // The card appears only while there is a notice; dismissing it goes through
        // dismissTariffNotice.
        saidOrNull(ui.notice)?.let { notice ->
            SectionCard(
                title = stringResource(R.string.s_tariff_what_changed),
                trailing = { SecondaryButton(stringResource(R.string.s_dismiss), trips::dismissTariffNotice) },
                content = { Text(notice, style = MaterialTheme.typography.bodyMedium) },
            )
        }
        CurrencyAndFlatRates(ui, trips)
        SectionCard(
            title = stringResource(R.string.s_tariff_periods),
            note = stringResource(R.string.s_tariff_periods_note),
        ) {
            // An empty list shows a single message in place of the rows.
            if (ui.periods.isEmpty()) {
                Text(
                    text = stringResource(R.string.s_tariff_no_periods),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(dimens.tightGap)) {
                    // A divider goes only between rows, never above the first, so n periods get n
                    // - 1 dividers.
                    ui.periods.forEachIndexed { index, period: TariffPeriod ->
                        if (index > 0) RowDivider()
                        // The remove callback is remembered per model and period, so the row gets
                        // the same lambda across recompositions; removal finds the period by its
                        // start millis alone.
                        PeriodRow(
                            period = period,
                            currency = ui.currency,
                            zone = zone,
                            onRemove = remember(trips, period) {
                                {
                                    trips.deletePeriod(period.startMillis)
                                }
                            },
                        )
                    }
                }
            }
        }
        // The add form works in the current currency and the same zone that the rows use for their
        // dates.
        NewPeriod(currency = ui.currency, zone = zone, model = trips)
        MeasuredLosses(ui)
    }
}

/// The offered rules, in the order they appear on the buttons.
private val RULE_CHOICES = listOf(
    TripPricingRule.HomeRate,
    TripPricingRule.DcRate,
    TripPricingRule.FromCharges,
    TripPricingRule.Fixed(0.0),
)

/// The plain-words consequence of a rule, under the buttons.
@Composable
private fun ruleLabel(rule: TripPricingRule, currency: String): String = when (rule) {
    // Each rule maps to its own note; only Fixed fills a value into the text.
    TripPricingRule.HomeRate -> stringResource(R.string.s_tariff_rule_home_note)
    TripPricingRule.DcRate -> stringResource(R.string.s_tariff_rule_fast_note)
    TripPricingRule.FromCharges -> stringResource(R.string.s_tariff_rule_walk_note)
    is TripPricingRule.Fixed -> {
        // The Fixed note formats the rule's own price per kWh in the given currency, and is blank
        // where formatting yields null.
        val rate = saidOrNull(Units.pricePerKwh(rule.pricePerKwh, currency)).orEmpty()
        stringResource(R.string.s_tariff_rule_fixed_note, rate)
    }
}

/// The button label for a rule.
private fun shortRuleLabel(rule: TripPricingRule): Int = when (rule) {
    // This returns a string resource id, which the caller resolves with stringResource, so it
    // stays a plain non-composable function.
    TripPricingRule.HomeRate -> R.string.s_tariff_rule_home
    TripPricingRule.DcRate -> R.string.s_tariff_rule_fast
    TripPricingRule.FromCharges -> R.string.s_tariff_rule_from_charges
    is TripPricingRule.Fixed -> R.string.s_tariff_rule_fixed
}

/**
 * Trims, then treats a comma as the decimal mark: "0,25" parses to 0.25, while blank text, "abc"
 * or "1,234.5", which turns into "1.234.5", give null.
 */
private fun String.number(): Double? = trim().replace(',', '.').toDoubleOrNull()
