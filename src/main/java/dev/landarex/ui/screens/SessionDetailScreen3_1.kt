package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.present.TripsText
import dev.landarex.core.present.Units
import dev.landarex.ui.components.StatTile
import dev.landarex.ui.text.saidOrNull
import dev.landarex.ui.theme.CarDimens

/**
 * Row1 lays out two equal-width stat tiles, then a note about the energy estimate, which appears
 * only when one exists.
 */
@Composable
private fun Row1(dimens: CarDimens, session: ChargingSession) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(dimens.gap),
        verticalAlignment = Alignment.Top,
    ) {
        // Both tiles take weight 1f, so they split the row evenly with dimens.gap between them.
        StatTile(
            label = stringResource(R.string.s_detail_charge_level),
            value = socSpan(session),
            modifier = Modifier.weight(1f),
        )
        StatTile(
            label = stringResource(R.string.s_detail_duration),
            value = TripsText.sessionDuration(session),
            modifier = Modifier.weight(1f),
        )
    }
    val estimate = session.energyFromSocKwh
    if (estimate != null) {
        // If saidOrNull gives null, an empty string fills the placeholder, so the note still
        // shows, just without the value.
        Text(
            stringResource(
                R.string.s_detail_soc_estimate_note,
                saidOrNull(Units.kwh(estimate)) ?: "",
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
