package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.present.TripsText
import dev.landarex.ui.text.said
import dev.landarex.ui.text.saidOrNull

@Composable
private fun ColumnScope.DetectionBlock(session: ChargingSession) {
    // The detection note is always shown, while the gun-state and basis lines below appear only
    // when present.
    Text(
        said(TripsText.detectionNote(session)),
        style = MaterialTheme.typography.bodyMedium,
    )
    // The gun state at detection is shown only when it was recorded, formatted with toString().
    session.gunStateAtDetection?.let { gun ->
        Text(
            stringResource(R.string.s_detail_gun_state_note, gun.toString()),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // Note on what the charge type is based on, shown only when there is one.
    saidOrNull(TripsText.chargeTypeBasisNote(session))?.let { basis ->
        Text(
            basis,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
