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

/**
 * Currency, then the flat home and fast rates, each with its own save button.
 */
@Composable
private fun CurrencyAndFlatRates(ui: TariffUi, model: TripsViewModel) {
    val dimens = LocalCarDimens.current
    // Keyed on the stored value, so a change from the model resets the field, while typing alone
    // keeps the edit across recompositions. A null rate shows as an empty field.
    var currency by remember(ui.currency) { mutableStateOf(ui.currency) }
    var flatAc by remember(ui.flatAc) { mutableStateOf(ui.flatAc?.toString().orEmpty()) }
    var flatDc by remember(ui.flatDc) { mutableStateOf(ui.flatDc?.toString().orEmpty()) }
    SectionCard(
        title = stringResource(R.string.s_tariff_currency_section),
        body = stringResource(R.string.s_tariff_currency_note),
        content = {
            Column(
                verticalArrangement = Arrangement.spacedBy(dimens.tightGap),
                horizontalAlignment = Alignment.Start,
            ) {
                CarTextField(
                    value = currency,
                    onValueChange = { currency = it },
                    label = { Text(stringResource(R.string.s_tariff_currency)) },
                    singleLine = true,
                    modifier = Modifier.width(220.dp),
                )
                PrimaryButton(
                    text = stringResource(R.string.s_tariff_save_currency),
                    onClick = { if (currency.isNotBlank()) model.saveCurrency(currency.trim()) },
                    enabled = ui.manualOverride && currency.isNotBlank(),
                )

                // The flat fallback prices for home and fast charging.
                Text(
                    text = stringResource(R.string.s_tariff_flat_section),
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    text = stringResource(R.string.s_tariff_flat_note),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                CarTextField(
                    value = flatAc,
                    onValueChange = { flatAc = it },
                    label = { Text(stringResource(R.string.s_tariff_flat_ac)) },
                    singleLine = true,
                    modifier = Modifier.width(220.dp),
                )
                CarTextField(
                    value = flatDc,
                    onValueChange = { flatDc = it },
                    label = { Text(stringResource(R.string.s_tariff_flat_dc)) },
                    singleLine = true,
                    modifier = Modifier.width(220.dp),
                )
                PrimaryButton(
                    text = stringResource(R.string.s_tariff_save_flat),
                    onClick = {
                        // Both blank clears the flat rates; a half-filled pair does
                        // nothing rather than half-saving.
                        if (flatAc.isBlank() && flatDc.isBlank()) {
                            // Passes the current override flag through unchanged.
                            model.saveFlatRates(null, null, ui.manualOverride)
                        } else {
                            // Yields a pair only when both fields parse and are zero or more, e.g.
                            // "0,30" and "0.45" give (0.3, 0.45); otherwise the click saves
                            // nothing.
                            val both = number(flatAc)
                                ?.takeIf { it >= 0 }
                                ?.let { ac -> number(flatDc)?.takeIf { it >= 0 }?.let { dc -> ac to dc } }
                            both?.let { (ac, dc) -> model.saveFlatRates(ac, dc, ui.manualOverride) }
                        }
                    },
                    enabled = (flatAc.isBlank() && flatDc.isBlank()) ||
                        (flatAc.isNotBlank() && flatDc.isNotBlank() &&
                            number(flatAc) != null && number(flatDc) != null),
                )
            }
        },
    )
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
    // The rate field is shown only for Fixed, the one rule that carries a price.
    if (rule is TripPricingRule.Fixed) {
        CarTextField(
            value = ratePerKwh,
            onValueChange = onRateChange,
            label = { Text(stringResource(R.string.s_tariff_rule_fixed_rate)) },
            modifier = Modifier.width(260.dp),
            keyboardType = KeyboardType.Decimal,
        )
    }
    Text(
        text = ruleLabel(rule, currency),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // FromCharges gets a second note under the rule description.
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
        // With neither loss measured, only the placeholder text is shown; the early return also
        // skips the closing note.
        if (ac == null && dc == null) {
            Text(
                text = stringResource(R.string.s_tariff_no_measurements),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            return@SectionCard
        }
        // Each measured loss gets its own line, so a card can show AC only, DC only or both.
        ac?.let {
            Text(
                stringResource(R.string.s_tariff_measured_ac, Say.Amount(it.toDouble(), Measure.PERCENT_FINE).said()),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        dc?.let {
            Text(
                stringResource(R.string.s_tariff_measured_dc, Say.Amount(it.toDouble(), Measure.PERCENT_FINE).said()),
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
    // Kept across recompositions and not reset after a period is added, so the form still holds
    // the last entry.
    var startDate by remember { mutableStateOf(LocalDate.now().toString()) }
    var homePrice by remember { mutableStateOf("") }
    var fastPrice by remember { mutableStateOf("") }
    // Loss fields start filled, so a period can be added after typing only the date and the two
    // prices.
    var acLoss by remember { mutableStateOf("10.0") }
    var dcLoss by remember { mutableStateOf("5.0") }
    // A new period starts on HomeRate; the rate field appears only once Fixed is picked.
    var boundaryRule by remember { mutableStateOf<TripPricingRule>(TripPricingRule.HomeRate) }
    var fixedRate by remember { mutableStateOf("") }
    SectionCard(
        title = stringResource(R.string.s_tariff_add_section),
        body = stringResource(R.string.s_tariff_add_note),
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(dimens.tightGap)) {
                CarTextField(
                    value = startDate,
                    onValueChange = { startDate = it },
                    label = { Text(stringResource(R.string.s_tariff_start)) },
                    singleLine = true,
                )
                CarTextField(
                    value = homePrice,
                    onValueChange = { homePrice = it },
                    label = { Text(stringResource(R.string.s_tariff_home_price)) },
                    singleLine = true,
                )
                CarTextField(
                    value = fastPrice,
                    onValueChange = { fastPrice = it },
                    label = { Text(stringResource(R.string.s_tariff_fast_price)) },
                    singleLine = true,
                )
                CarTextField(
                    value = acLoss,
                    onValueChange = { acLoss = it },
                    label = { Text(stringResource(R.string.s_tariff_ac_loss)) },
                    singleLine = true,
                )
                CarTextField(
                    value = dcLoss,
                    onValueChange = { dcLoss = it },
                    label = { Text(stringResource(R.string.s_tariff_dc_loss)) },
                    singleLine = true,
                )
                HowDrivesArePriced(
                    rule = boundaryRule,
                    currency = currency,
                    ratePerKwh = fixedRate,
                    onRuleChange = { boundaryRule = it },
                    onRateChange = { fixedRate = it },
                )
                PrimaryButton(
                    text = stringResource(R.string.s_tariff_add_period),
                    onClick = {
                        val start = runCatching {
                            // Expects ISO form (year-month-day, as LocalDate.toString writes it),
                            // taken as the start of that day in the given zone; any other text
                            // gives null and the click does nothing.
                            LocalDate.parse(startDate).atStartOfDay(zone).toInstant().toEpochMilli()
                        }.getOrNull()
                        val home = number(homePrice)
                        val fast = number(fastPrice)
                        val ac = number(acLoss)
                        val dc = number(dcLoss)
                        // The fixed rate is only consulted when the rule is Fixed, and an
                        // empty one on another rule must not block saving a period.
                        val rate = number(fixedRate)?.takeIf { it > 0 }
                        val tripRule = when (boundaryRule) {
                            is TripPricingRule.Fixed -> rate?.let { TripPricingRule.Fixed(it) }
                            else -> boundaryRule
                        }
                        if (start != null && home != null && fast != null &&
                            ac != null && dc != null && tripRule != null
                        ) {
                            model.addPeriod(
                                TariffPeriod(
                                    startMillis = start,
                                    acPricePerKwh = home.takeIf { it >= 0 },
                                    dcPricePerKwh = fast.takeIf { it >= 0 },
                                    acLossPercent = ac,
                                    dcLossPercent = dc,
                                    tripRule = tripRule,
                                ),
                            )
                        }
                    },
                    enabled = startDate.isNotBlank() && homePrice.isNotBlank() && fastPrice.isNotBlank() &&
                        number(homePrice) != null && number(fastPrice) != null &&
                        number(acLoss) != null && number(dcLoss) != null &&
                        (boundaryRule !is TripPricingRule.Fixed || number(fixedRate).let { it != null && it > 0 }),
                )
            }
        },
    )
}

// One row per period: start and rule, then the prices, then the losses, then a remove button.
@Composable
private fun PeriodRow(period: TariffPeriod, currency: String, zone: ZoneId, onRemove: () -> Unit) {
    val dimens = LocalCarDimens.current
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimens.gap),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = dimens.tightGap),
    ) {
        // The three text columns share the width equally; the remove button keeps its own width.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(R.string.s_tariff_from_date, Say.Moment(period.startMillis, zone, MomentStyle.DAY).said()),
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = ruleLabel(period.tripRule, currency),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(
                    R.string.s_tariff_home_is,
                    Units.pricePerKwh(period.acPricePerKwh, currency).saidOrNull().orEmpty(),
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = stringResource(
                    R.string.s_tariff_fast_is,
                    Units.pricePerKwh(period.dcPricePerKwh, currency).saidOrNull().orEmpty(),
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(
                    R.string.s_tariff_losses_are,
                    Say.Amount(period.acLossPercent, Measure.PERCENT).said(),
                    Say.Amount(period.dcLossPercent, Measure.PERCENT).said(),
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
    val ui by trips.tariffs.collectAsStateWithLifecycle()
    // The same zone is used to show period starts and to parse new ones, so a date shows as the
    // day it was entered.
    val zone = ZoneId.systemDefault()
    // Runs once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) { trips.refreshTariffs() }

    DetailScaffold(title = stringResource(R.string.s_tariff_title), navigator = navigator) {
        // The card appears only while there is a notice; dismissing it goes through
        // acknowledgeNotice.
        ui.notice.saidOrNull()?.let { notice ->
            SectionCard(
                title = stringResource(R.string.s_tariff_what_changed),
                action = { SecondaryButton(stringResource(R.string.s_tariff_dismiss), trips::acknowledgeNotice) },
                content = { Text(notice, style = MaterialTheme.typography.bodyMedium) },
            )
        }
        // Sections appear top to bottom: notice, currency and flat rates, periods, new period,
        // then measured losses.
        CurrencyAndFlatRates(ui, trips)
        SectionCard(
            title = stringResource(R.string.s_tariff_periods),
            body = stringResource(R.string.s_tariff_periods_note),
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(dimens.tightGap)) {
                    // With no periods, this message appears instead of any rows.
                    if (ui.periods.isEmpty()) {
                        Text(
                            stringResource(R.string.s_tariff_no_periods),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Removal passes the period object itself to the model.
                    ui.periods.forEach { period ->
                        PeriodRow(period = period, currency = ui.currency, zone = zone, onRemove = { trips.removePeriod(period) })
                    }
                }
            },
        )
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
    TripPricingRule.HomeRate -> stringResource(R.string.s_tariff_rule_home_note)
    TripPricingRule.DcRate -> stringResource(R.string.s_tariff_rule_fast_note)
    TripPricingRule.FromCharges -> stringResource(R.string.s_tariff_rule_walk_note)
    is TripPricingRule.Fixed -> {
        val rate = Units.pricePerKwh(rule.pricePerKwh, currency).saidOrNull().orEmpty()
        stringResource(R.string.s_tariff_rule_fixed_note, rate)
    }
}

/// The button label for a rule.
private fun shortRuleLabel(rule: TripPricingRule): Int = when (rule) {
    TripPricingRule.HomeRate -> R.string.s_tariff_rule_home
    TripPricingRule.DcRate -> R.string.s_tariff_rule_fast
    TripPricingRule.FromCharges -> R.string.s_tariff_rule_from_charges
    is TripPricingRule.Fixed -> R.string.s_tariff_rule_fixed
}

/**
 * Accepts a comma as the decimal mark, so "0,25" and " 0.25 " both give 0.25; text that does not
 * parse gives null.
 */
private fun number(text: String): Double? = text.trim().replace(',', '.').toDoubleOrNull()
