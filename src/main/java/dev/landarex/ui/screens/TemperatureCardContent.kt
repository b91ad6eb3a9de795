package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.present.Units
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.components.Thermometer
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.Space

// Card 3 — Temperature: the average cell temperature as the value row (with the zone word pill when
// a zone is known), the colour-ramp thermometer, and a min/max sub-row.
@Composable
internal fun TemperatureCard(live: BatteryLiveUi, zone: TempZone?, degree: String) {
    BatteryCard {
        CardHeader(CarIcons.thermometer, stringResource(R.string.s_battery_temp_title))
        Spacer(Modifier.height(Space.gap))
        // The headline shows the average. Min and max below use the same whole-degree form, so the
        // three readings match.
        ValueRow(
            Units.celsiusWhole(live.cellTempAvgC),
            // Zone word on a health-tinted pill, only when a zone is known.
            zone?.let { z ->
                @Composable {
                    // zoneWord supplies both the label and its tint, keeping word and colour tied
                    // to the same zone.
                    val (word, tint) = zoneWord(z)
                    ValuePill(word, tint)
                }
            },
        )
        Spacer(Modifier.height(Space.gap))
        // Axis labels use the caller's degree pattern through String.format, not
        // Units.celsiusWhole, so that pattern needs a placeholder that accepts each value passed
        // in.
        Thermometer(
            minC = live.cellTempMinC,
            avgC = live.cellTempAvgC,
            maxC = live.cellTempMaxC,
            cold = stringResource(R.string.s_battery_temp_scale_cold),
            hot = stringResource(R.string.s_battery_temp_scale_hot),
            axisLabel = { c -> degree.format(c) },
            modifier = Modifier.fillMaxWidth().height(THERMOMETER_HEIGHT),
        )
        Spacer(Modifier.height(Space.snug))
        // Top alignment keeps the two stats level even if their heights differ.
        Row(horizontalArrangement = Arrangement.spacedBy(Space.gutter), verticalAlignment = Alignment.Top) {
            InlineStat(stringResource(R.string.s_battery_min), Units.celsiusWhole(live.cellTempMinC))
            InlineStat(stringResource(R.string.s_battery_max), Units.celsiusWhole(live.cellTempMaxC))
        }
    }
}
