package dev.landarex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import dev.landarex.R
import dev.landarex.core.present.CellSpreadVerdict
import dev.landarex.core.present.HealthTone
import dev.landarex.core.present.ParkedDrainVerdict
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

@Composable
private fun InfoDialog(
    topic: InfoTopic,
    ui: BatteryLiveUi,
    battery: BatteryUi,
    model: MainViewModel,
    onDismiss: () -> Unit,
) {
    val colors = LocalCarColors.current
    val sayer = rememberSayer()
    // Null when there is no health value. The reading is then omitted.
    val health = healthShown(ui, battery.health)?.percent
    val drain = battery.drain.valueOrNull()?.pointsPerDay

    // Each topic's legend, the band we are in, and the live reading shown on that band's row.
    val spec = when (topic) {
        InfoTopic.HEALTH -> InfoSpec(
            R.string.s_battery_health_title,
            R.string.s_battery_info_health_body,
            CarIcons.health,
            legend = listOf(
                colors.success to R.string.s_battery_info_health_good,
                colors.warning to R.string.s_battery_info_health_watch,
                colors.danger to R.string.s_battery_info_health_bad,
            ),
            match = when (healthVerdict(health)) {
                // The legend has no separate excellent row, so both verdicts light the first
                // (good) row.
                Verdict.EXCELLENT, Verdict.GOOD -> 0
                Verdict.WATCH -> 1
                Verdict.BAD -> 2
                null -> null
            },
            reading = health?.let { sayer.of(Say.Amount(it, Measure.PERCENT_FINE)) },
        )
        InfoTopic.TEMPERATURE -> InfoSpec(
            R.string.s_battery_temp_title,
            R.string.s_battery_info_temp_body,
            CarIcons.thermometer,
            legend = listOf(
                colors.primaryBright to R.string.s_battery_info_temp_cold,
                colors.success to R.string.s_battery_info_temp_optimal,
                colors.warning to R.string.s_battery_info_temp_hot,
            ),
            match = when (tempZone(wholeDegrees(ui.cellTempAvgC))) {
                TempZone.COLD -> 0
                TempZone.OPTIMAL -> 1
                // Warm and hot share the single hot row.
                TempZone.WARM, TempZone.HOT -> 2
                null -> null
            },
            reading = Units.celsiusWhole(ui.cellTempAvgC)?.let { sayer.of(it) },
        )
        InfoTopic.CELLS -> InfoSpec(
            R.string.s_battery_cells_title,
            R.string.s_battery_info_cells_body,
            CarIcons.cells,
            legend = listOf(
                colors.success to R.string.s_battery_info_cells_excellent,
                colors.success to R.string.s_battery_info_cells_good,
                colors.warning to R.string.s_battery_info_cells_check,
            ),
            match = when (CellSpreadVerdict.of(ui.cellSpreadMillivolts)?.tone) {
                // Rows are picked by tone order, not by the legend labels, so the three entries
                // must stay in tone order.
                HealthTone.SUCCESS -> 0
                HealthTone.WARNING -> 1
                HealthTone.DANGER -> 2
                null -> null
            },
            reading = ui.cellSpreadMillivolts?.let { sayer.of(Say.Amount(it.toDouble(), Measure.MILLIVOLT)) },
        )
        InfoTopic.AUX -> InfoSpec(
            R.string.s_battery_twelve_volt, R.string.s_battery_info_12v_body, CarIcons.twelveVolt,
            legend = listOf(
                colors.success to R.string.s_battery_info_12v_good,
                colors.warning to R.string.s_battery_info_12v_low,
                colors.danger to R.string.s_battery_info_12v_very_low,
            ),
            match = ui.auxVoltageV?.let { volts ->
                when {
                    // Checks run from lowest up, so each band is bounded below by the one before.
                    // For example, 12.2 V skips the first test and lands on row 1 (low), and 13.8
                    // V lands on row 0. A missing voltage leaves match null and no row is lit.
                    volts < 11.8 -> 2
                    volts < 12.5 -> 1
                    volts <= 14.7 -> 0
                    else -> null // above plausible charging: render the number, claim no band
                }
            },
            reading = Units.volts(ui.auxVoltageV)?.let { sayer.of(it) },
        )
        InfoTopic.PARKED -> InfoSpec(
            R.string.s_battery_parked_drain, R.string.s_battery_info_parked_body, CarIcons.parking,
            legend = listOf(
                colors.success to R.string.s_battery_info_parked_low,
                colors.warning to R.string.s_battery_info_parked_elevated,
                colors.danger to R.string.s_battery_info_parked_high,
            ),
            match = when (ParkedDrainVerdict.of(drain)?.tone) {
                HealthTone.SUCCESS -> 0
                HealthTone.WARNING -> 1
                HealthTone.DANGER -> 2
                null -> null
            },
            reading = drain?.let { sayer.of(Say.Amount(it, Measure.PERCENT_PER_DAY)) },
        )
        // With an empty legend the column renders nothing, so this dialog shows only its title,
        // body and buttons.
        InfoTopic.INSULATION -> InfoSpec(
            R.string.s_battery_insulation, R.string.s_battery_info_insulation_body,
            CarIcons.insulation, legend = emptyList(), match = null, reading = null,
        )
    }
    val legend = spec.legend.map { (step, labelRes) -> step to stringResource(labelRes) }
    val you = spec.reading
        ?.let { stringResource(R.string.s_battery_info_you, it) }
    val close = stringResource(R.string.s_close)
    val readNow = stringResource(R.string.s_battery_read_health)
    CarDialog(
        title = stringResource(spec.title),
        onDismiss = onDismiss,
        message = stringResource(spec.body),
        icon = spec.icon,
        iconTint = colors.primaryBright,
        actions = {
            // Health only: a button to read the health value now.
            if (topic == InfoTopic.HEALTH) {
                // A bound reference is a new object on every evaluation. Remembering it keyed on
                // model gives the button the same callback across recompositions until the model
                // changes.
                val readHealth = remember(model) { model::readHealthNow }
                GhostButton(readNow, readHealth)
                // Takes the leftover width so the close button sits at the far end from the read
                // button.
                Spacer(Modifier.weight(1f))
            }
            PrimaryButton(close, onDismiss, size = ButtonSize.Regular)
        },
    ) {
        val type = LocalCarType.current
        Column(verticalArrangement = Arrangement.spacedBy(Space.hair)) {
            legend.forEachIndexed { index, (step, label) ->
                val here = spec.match == index
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = LEGEND_ROW)
                        // Tonal wash in the band's own colour on the matched row.
                        .background(
                            step.copy(alpha = if (here) if (colors.dark) 0.14f else 0.10f else 0f),
                            CarShapes.chip,
                        )
                        .padding(horizontal = Space.snug, vertical = Space.tight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(LEGEND_DOT).background(step, CircleShape))
                    Spacer(Modifier.width(Space.snug))
                    Text(
                        label,
                        style = type.bodyStrong.copy(
                            fontWeight = if (here) FontWeight.SemiBold else FontWeight.Medium,
                        ),
                        color = if (here) colors.textPrimary else colors.textSecondary,
                        modifier = Modifier.weight(1f),
                    )
                    // The live reading appears only on the lit row. A reading with no matching
                    // band is dropped, not shown on some other row.
                    if (here && you != null) {
                        Spacer(Modifier.width(Space.snug))
                        // One line only, so a long reading cannot wrap and grow the row past its
                        // minimum height.
                        Text(you, style = type.label, color = step, maxLines = 1)
                    }
                }
            }
        }
    }
}
