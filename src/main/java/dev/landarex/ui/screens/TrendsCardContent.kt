package dev.landarex.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role

import dev.landarex.R
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.present.CellSpreadVerdict
import dev.landarex.core.present.HealthTone
import dev.landarex.core.text.Say
import dev.landarex.core.text.Measure
import dev.landarex.ui.TripsUi
import dev.landarex.ui.components.IconTile
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarType
import dev.landarex.ui.theme.Space

/**
 * The Trends card's clickable header and, while [expanded], its body: the battery health,
 * cell spread and pack temperature trend blocks.
 */
@Composable
internal fun TrendsCardContent(
    expanded: MutableState<Boolean>,
    color: CarColors, type: CarType, chevronTurn: State<Float>,
    trips: TripsUi,
    sessions: List<ChargingSession>,
) {
    Column {
        // Header: a full-width click target that toggles the body, with the chevron rotating.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TRENDS_HEADER)
                .clickable(role = Role.Button) { expanded.value = !expanded.value }
                .padding(horizontal = Space.gap, vertical = Space.snug),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            IconTile(CarIcons.trends)
            Spacer(Modifier.width(Space.snug))
            // The weight takes the leftover width, so the chevron stays at the end while the title
            // and subtitle wrap.
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.s_charging_trends_title),
                    color = color.textPrimary,
                    maxLines = 2,
                    style = type.bodyStrong,
                )
                Text(
                    stringResource(R.string.s_charging_trends_subtitle),
                    color = color.textSecondary,
                    maxLines = 3,
                    style = type.caption,
                )
            }
            // The chevron is decorative, so it has no description. The clickable header row
            // carries the button role.
            Icon(
                imageVector = CarIcons.expandMore,
                contentDescription = null,
                tint = color.textSecondary,
                modifier = Modifier.size(CHEVRON).rotate(chevronTurn.value),
            )
        }

        // A hairline between the header and the trend blocks.
        if (expanded.value) Column(Modifier.padding(start = Space.gap, end = Space.gap, bottom = Space.gap)) {
            HorizontalDivider(
                Modifier.padding(bottom = Space.snug),
                thickness = HAIRLINE, color = color.divider,
            )
            // 1) Battery health (SOH).
            val health = trips.health.valueOrNull().orEmpty()
            // Sorting by timestamp makes the last element the newest reading, which the latest
            // value depends on. An empty health list gives an empty series and no latest value.
            val soh = health
                .sortedBy { it.timestampMs }
                .map { it.sohPercent }
            TrendBlock(
                label = stringResource(R.string.s_charging_trend_soh),
                series = soh,
                latest = soh.lastOrNull()?.let { Say.Amount(it, Measure.PERCENT) },
                valueColor = color.success,
                accent = color.success,
            )
            HorizontalDivider(
                thickness = HAIRLINE, color = color.divider,
                modifier = Modifier.padding(vertical = Space.snug),
            )
            // 2) Cell voltage spread (max − min) per session, in mV.
            val cells = sessions.mapNotNull { s ->
                val lo = s.cellVoltageMinV
                val hi = s.cellVoltageMaxV
                // Sessions missing either reading, or with max below min, are dropped, so this
                // series can be shorter than sessions. Volts become millivolts: 3.412 V and 3.398
                // V give a spread of 14 mV.
                if (lo != null && hi != null && hi >= lo) (hi - lo) * 1000.0 else null
            }
            // The latest value's verdict colors the number and adds a one-line verdict under it.
            val spreadVerdict = CellSpreadVerdict.of(cells.lastOrNull())
            // GOOD and FAIR share the success color, so only POOR is shown in the warning color.
            val spreadColor = when (spreadVerdict?.tone) {
                HealthTone.GOOD, HealthTone.FAIR -> color.success
                HealthTone.POOR -> color.warning
                null -> color.textPrimary
            }
            TrendBlock(
                label = stringResource(R.string.s_charging_trend_cells),
                series = cells,
                latest = cells.lastOrNull()?.let { Say.Amount(it, Measure.MILLIVOLT) },
                valueColor = spreadColor,
                accent = color.primaryBright,
                extra = spreadVerdict?.let { v -> @Composable { TrendsVerdictLine(v, spreadColor) } },
            )
            HorizontalDivider(
                thickness = HAIRLINE, color = color.divider,
                modifier = Modifier.padding(vertical = Space.snug),
            )
            // 3) Average pack temperature per session.
            val temps = sessions.mapNotNull { it.batteryTempAvgC }
            // This series keeps the order of sessions as given and, unlike health, is not sorted
            // here. Sessions without an average temperature are skipped.
            TrendBlock(
                label = stringResource(R.string.s_charging_trend_temp),
                series = temps,
                latest = temps.lastOrNull()?.let { Say.Amount(it, Measure.CELSIUS) },
                valueColor = color.textPrimary,
                accent = color.primaryBright,
            )
        }
    }
}
