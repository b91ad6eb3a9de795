/*
 * Composable column content that puts a passphrase field and a backup button side by side in a
 * row, with a muted note below them. The field and the button share one passphrase MutableState.
 * The field reads it through dataScreenPassphrase and writes edits back through
 * dataScreenSetPassphrase. The button turns the current text into the optional char array that
 * trips.exportBackup receives, and it stays disabled while the screen state reports busy.
 */
package dev.landarex.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import dev.landarex.R
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.CarTextField
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.theme.CarDimens

import java.io.File

/**
 * Implementing the composable ColumnScope lambda type lets an instance be passed directly as a
 * column's content. All inputs are captured when the instance is built.
 */
private class DataScreenBackupSection(
    private val dimens: CarDimens,
    private val trips: TripsViewModel,
    private val context: Context,
    private val passphrase: MutableState<String>,
    private val uiState: State<*>,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimens.gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The field shows the value read during composition, and edits go back into the same
            // MutableState that the click handler later reads.
            val s = dataScreenPassphrase(passphrase)
            CarTextField(
                s, { dataScreenSetPassphrase(passphrase, it) },
                ComposableSingletonsCarSetupAndDataScreensKt.lambda1,
                Modifier.width(width = 360.dp),
            )
            // Declaring the button also disables it while the busy flag is set, so a new export
            // cannot be started from here during a running operation.
            val s1 = stringResource(R.string.s_data_write_backup)
            PrimaryButton(
                s1,
                {
                    // The file name is fixed, so every export from this button targets the same
                    // path in the export directory.
                    val file = File(exportDirectory(context), "landarex-backup.bin")
                    // Reading the passphrase again inside the click handler picks up the value at
                    // click time, not the copy in s from the last composition.
                    val pass = dataScreenPassphrase(passphrase)
                    // A blank passphrase is handed on as null
                    val cs = if (pass.isBlank()) null else pass.toCharArray()
                    // For example, "   " becomes null, while "ab" becomes the array ['a', 'b'].
                    trips.exportBackup(file, cs)
                },
                enabled = !dataScreenState(uiState).busy,
            )
        }
        // The note is shown no matter whether the state is busy.
        val s2 = stringResource(R.string.s_data_backup_honest)
        Text(
            text = s2, color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
