package dev.landarex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.present.Figure
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.LocalCarColors

// The hero statistics block: it lays out the battery range, energy,
// charge-time and power cells in one row, separated by dividers.
@Composable
private fun HeroStats(live: BatteryLiveUi, caveatByChip: Boolean) {
    val c = LocalCarColors.current
    val sy = rememberSayer()

    val energy = live.energyOfKwh
    // Null when energyOfKwh is null, and the energy cell then gets null as its sub-text.
    val energySub = energy?.let {
        stringResource(R.string.s_battery_energy_of, Units.number(it.toDouble(), Measure.KWH, sy.locale))
    }

    // With the chip caveat, only the shown value of the range is kept.
    val gaugeRange: @Composable () -> Unit = {
        HeroStat(
            stringResource(R.string.s_battery_range_label),
            if (caveatByChip) Figure.of(live.range.shown) else live.range,
        )
    }
    val gaugeEnergy: @Composable () -> Unit = {
        HeroStat(
            stringResource(R.string.s_battery_energy_left),
            Figure.of(live.energyLeft.shown),
            energySub,
        )
    }

    val cells = if (live.charging) {
        // Charging: the ETAs to 80% and full, then the charging power, range and energy.
        val limit = live.socPercent ?: 0.0
        listOf<@Composable () -> Unit>(
            {
                EtaStat(80.0, live.timeTo80, live.timeTo80Learned, limit < 80.0)
            },
            { EtaStat(100.0, live.timeToFull, live.timeToFullLearned, limit >= 80.0) },
            {
                HeroStat(stringResource(R.string.s_battery_charging_power), Figure.of(live.chargingPower))
            },
            gaugeRange,
            gaugeEnergy,
        )
    } else {
        listOf<@Composable () -> Unit>(
            gaugeRange,
            {
                HeroStat(
                    stringResource(if (live.regenerating) R.string.s_battery_regen else R.string.s_battery_power),
                    Figure.of(
                        live.power
                    ),
                    color = if (live.regenerating) c.energy else null,
                )
            },
            gaugeEnergy,
            {
                HeroStat(
                    stringResource(R.string.s_battery_pack_voltage),
                    Figure.of(live.packVoltage),
                )
            },
        )
    }

    // Charging gives five cells and driving gives four, so keying on the count rebuilds the
    // measure policy only when the mode switches.
    val row = remember(cells.size) { StatRow(cells.size) }
    Layout(
        content = {
            cells.forEachIndexed { index, cell ->
                // a divider between neighbouring cells
                if (index > 0) {
                    // Dividers are Layout children too, so the policy sees cell, divider, cell and
                    // so on. That is 2n − 1 children for n cells, for example 9 while charging.
                    Box(Modifier.background(c.divider, RectangleShape))
                }
                cell()
            }
        },
        modifier = Modifier.fillMaxWidth(),
        measurePolicy = row,
    )
}
