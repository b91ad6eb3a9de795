package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.present.Shown
import dev.landarex.core.present.Units
import dev.landarex.ui.components.StatTile
import dev.landarex.ui.theme.CarDimens

@Composable
private fun ColumnScope.Row2(dimens: CarDimens, session: ChargingSession) {
    // Equal weights with fillMaxWidth give each tile half of the full width, less dimens.gap.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dimens.gap),
        verticalAlignment = Alignment.Top,
    ) {
        // When Units.kw gives null, each tile falls back to notWatched(session), so peak and
        // average show the same fallback.
        StatTile(
            label = stringResource(R.string.s_detail_peak),
            value = Units.kw(session.peakPowerKw)?.let { Shown.Reading(it, 0L) } ?: notWatched(session),
            modifier = Modifier.weight(1f),
        )
        StatTile(
            label = stringResource(R.string.s_detail_average),
            value = Units.kw(session.averagePowerKw)?.let { Shown.Reading(it, 0L) } ?: notWatched(session),
            modifier = Modifier.weight(1f),
        )
    }
}
