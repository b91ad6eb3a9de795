package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.theme.CarDimens
import java.io.File

internal class RestoreCardConfirm(
    private val file: File,
    private val dimens: CarDimens,
    private val confirming: MutableState<Boolean>,
    private val busy: Boolean,
    private val trips: TripsViewModel,
    private val passphrase: String,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = file.path,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = stringResource(R.string.s_data_restore_path_note),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = stringResource(R.string.s_data_restore_safety),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The path and notes always show; the prompt and buttons appear only while a confirmation
        // is pending.
        if (confirming.value) {
            Text(
                text = stringResource(R.string.s_data_restore_confirm),
                style = MaterialTheme.typography.titleSmall,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimens.gap),
                verticalAlignment = Alignment.Top,
            ) {
                // Keyed on trips, file and passphrase so the lambda uses their current values
                // after they change.
                val restore = remember(trips, file, passphrase) {
                    {
                        // Cleared before the restore starts, so the prompt and buttons disappear
                        // on the next recomposition.
                        confirming.value = false
                        // A blank or whitespace-only passphrase is passed as null, so the restore
                        // runs without one.
                        val passphraseChars = passphrase.takeIf { it.isNotBlank() }?.toCharArray()
                        trips.restoreBackup(file, passphraseChars)
                    }
                }
                PrimaryButton(
                    label = if (busy) {
                        stringResource(R.string.s_data_restoring)
                    } else {
                        stringResource(R.string.s_data_replace_everything)
                    },
                    onClick = restore,
                    enabled = !busy,
                )
                val cancel = remember { { confirming.value = false } }
                SecondaryButton(
                    label = stringResource(R.string.s_cancel),
                    onClick = cancel,
                    enabled = !busy,
                )
            }
        }
    }
}
