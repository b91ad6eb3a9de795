/*
 * Shows a tariff section's given text in the large body style, with a fixed smaller note from
 * resources beneath it.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.landarex.R

@Composable
private fun ColumnScope.TariffSectionBody(text: String) {
    Text(text = text, style = MaterialTheme.typography.bodyLarge)
    // Dimmed with onSurfaceVariant so the note reads as secondary to the text.
    Text(
        text = stringResource(R.string.s_tariff_by_hand_note),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
