/*
 * Builds two Compose detail screens: one for choosing the car and re-running the on-car setup, and
 * one for moving trip data in and out. Each screen reads its view model's flows as lifecycle-aware
 * state and turns button presses into direct view-model calls; the view model does the work and
 * reports back through that state. On the data screen, a single `busy` flag from `TripsViewModel`
 * disables every action, so only one data operation can be started at a time. The backup and
 * restore actions share one passphrase field and one fixed file in the export directory.
 */
package dev.landarex.ui.screens

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.ui.DetailScaffold
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SectionCard
import dev.landarex.ui.text.said
import dev.landarex.ui.text.saidOrNull
import dev.landarex.ui.theme.LocalCarDimens
import java.io.File
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.landarex.core.present.TripsText
import dev.landarex.ui.components.CarTextField
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.theme.CarDimens

/**
 * Backup writing and restore both build their path from this name, so restore looks for exactly
 * the file that the backup button wrote.
 */
private const val BACKUP_FILE_NAME = "landarex-backup.bin"

/** Car setup: the chosen car, on-car setup, read capabilities, the connection. */
@Composable
fun CarSetupScreen(
    main: MainViewModel,
    navigator: Navigator,
) {
    val dims = LocalCarDimens.current
    // `setup`, `connection` and `capabilityRows` are kept as `State` objects rather than delegated
    // values, so the helper composables receive the holder and read `.value` themselves.
    val setup = main.setupCard.collectAsStateWithLifecycle()
    val connection = main.connection.collectAsStateWithLifecycle()
    val capabilityRows = main.capabilityRows.collectAsStateWithLifecycle()
    val chosenCar by main.chosenCar.collectAsStateWithLifecycle()

    DetailScaffold(
        title = stringResource(R.string.s_setup_title),
        navigator = navigator,
        subtitle = said(setup.value.headline),
    ) {
        SectionCard(
            title = stringResource(R.string.s_onboard_car_title),
            note = stringResource(R.string.s_onboard_car_note),
        ) {
            val chosen = chosenCar
            CarCataloguePicker(current = chosen, onChoose = main::chooseCar)
        }

        SectionCard(
            title = stringResource(R.string.s_setup_where_numbers),
            trailing = {
                PrimaryButton(
                    text = if (setup.value.running) {
                        stringResource(R.string.s_home_setting_up)
                    } else {
                        stringResource(R.string.s_setup_run_again)
                    },
                    onClick = main::runSetup,
                    enabled = !setup.value.running,
                )
            },
        ) {
            SetupNoteContent(setup)
        }

        SectionCard(
            title = stringResource(R.string.s_setup_capabilities),
            note = stringResource(R.string.s_setup_capabilities_note),
        ) {
            // `CapabilityRowsContent(dims, capabilityRows)` returns a function, which is then
            // called with the card's content scope as `this`.
            CapabilityRowsContent(dims, capabilityRows)(this)
        }

        SectionCard(stringResource(R.string.s_setup_connection)) {
            ConnectionContent(dims, connection, main)
        }
    }
}

/** Data: run the import, export, backup and restore of the trip data. */
@Composable
fun DataScreen(
    trips: TripsViewModel,
    navigator: Navigator,
) {
    val dims = LocalCarDimens.current
    // `uiState` is only used to back the `ui` delegate below. Every read of `ui` goes through it,
    // so a new emission recomposes the parts that read it.
    val uiState = trips.ui.collectAsStateWithLifecycle()
    val ui by uiState
    val context = LocalContext.current
    // The passphrase is held at screen level, so the backup field and `RestoreCard` use the same
    // typed value. Because it uses `remember` rather than a saveable state, it is lost when the
    // activity is recreated.
    val passphrase = remember { mutableStateOf("") }

    DetailScaffold(
        title = stringResource(R.string.s_data_title),
        navigator = navigator,
    ) {
        // The result card appears only while there is a notice. Closing clears it, and the card
        // then disappears.
        val notice = saidOrNull(ui.notice)
        if (notice != null) {
            SectionCard(
                title = stringResource(R.string.s_data_result),
                trailing = {
                    PrimaryButton(
                        text = stringResource(R.string.s_close),
                        onClick = trips::dismissNotice,
                    )
                },
            ) {
                Text(text = notice, style = MaterialTheme.typography.bodyLarge)
            }
        }

        SectionCard(
            title = stringResource(R.string.s_data_refresh_title),
            note = stringResource(R.string.s_data_refresh_note),
            trailing = {
                PrimaryButton(
                    text = if (ui.busy) stringResource(R.string.s_working) else stringResource(R.string.s_data_run_now),
                    onClick = trips::runSync,
                    enabled = !ui.busy,
                )
            },
        ) {
            // Nothing is shown until a sync has been recorded. After that, the outcome and the
            // three counts are turned into one line by `TripsText.historyImport`.
            val lastSync = ui.lastSync
            if (lastSync != null) {
                Text(
                    text = stringResource(
                        R.string.s_data_last_run,
                        said(TripsText.historyImport(lastSync.outcome, lastSync.imported, lastSync.upgraded, lastSync.refused)),
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        SectionCard(
            title = stringResource(R.string.s_data_export_title),
            note = stringResource(R.string.s_data_export_note),
            trailing = {
                PrimaryButton(
                    text = stringResource(R.string.s_data_export),
                    onClick = { trips.exportCsv(exportDirectory(context)) },
                    enabled = !ui.busy,
                )
            },
        ) {
            Text(
                text = exportDirectory(context).path,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        SectionCard(
            title = stringResource(R.string.s_data_backup_title),
            note = stringResource(R.string.s_data_backup_note),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(dims.gap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The field shows its text in plain form; no visual transformation is passed here.
                CarTextField(
                    passphrase.value,
                    { passphrase.value = it },
                    stringResource(R.string.s_data_passphrase),
                    Modifier.width(360.dp),
                )
                PrimaryButton(
                    text = stringResource(R.string.s_data_write_backup),
                    onClick = {
                        val file = File(exportDirectory(context), BACKUP_FILE_NAME)
                        // The passphrase is read at click time, so the latest typed value is
                        // used. A blank (or whitespace-only) passphrase is handed on as null.
                        val pass = passphrase.value
                        trips.exportBackup(file, if (pass.isBlank()) null else pass.toCharArray())
                    },
                    enabled = !ui.busy,
                )
            }
            Text(
                text = stringResource(R.string.s_data_backup_honest),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // A new `File` is built on each recomposition. `File.equals` compares paths, so the
        // `remember` key in `RestoreCard` stays equal as long as the directory does not change.
        RestoreCard(
            trips,
            ui.busy,
            File(exportDirectory(context), BACKUP_FILE_NAME),
            passphrase.value,
        )
    }
}

/** Restore from the backup file; the restore runs only after a second confirmation. */
@Composable
private fun RestoreCard(
    trips: TripsViewModel,
    busy: Boolean,
    file: File,
    passphrase: String,
) {
    val dimens = LocalCarDimens.current
    // This flag controls a two-step flow. The trailing button sets it to true, which shows the
    // confirm row; confirming or cancelling sets it back to false.
    val confirming = remember { mutableStateOf(false) }

    SectionCard(
        title = stringResource(R.string.s_data_restore_title),
        note = stringResource(R.string.s_data_restore_note),
        trailing = {
            // The button is hidden while a confirmation is pending, so the confirm prompt cannot
            // be opened twice.
            if (!confirming.value) {
                SecondaryButton(
                    text = stringResource(R.string.s_data_restore),
                    onClick = remember { { confirming.value = true } },
                    enabled = !busy,
                )
            }
        },
    ) {
        // The full path is shown, so the user can see where the backup file is expected before
        // replacing anything.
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
        if (confirming.value) {
            Text(
                text = stringResource(R.string.s_data_restore_confirm),
                style = MaterialTheme.typography.titleSmall,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimens.gap),
                verticalAlignment = Alignment.Top,
            ) {
                // The keys include `passphrase`, so the remembered lambda is rebuilt when the
                // typed text changes. With no keys, it would keep the passphrase from the first
                // composition of this row.
                val restore = remember(trips, file, passphrase) {
                    {
                        // The prompt is closed before the call, so the confirm row disappears even
                        // while the restore is still running.
                        confirming.value = false
                        // This uses the same rule as the backup write: a blank or whitespace-only
                        // entry becomes null. For example, "   " gives null, while "a b" gives its
                        // three characters.
                        val passphraseChars = passphrase.takeIf { it.isNotBlank() }?.toCharArray()
                        trips.restoreBackup(file, passphraseChars)
                    }
                }
                // While `busy` is true, this button shows the restoring label and is disabled,
                // which stops a second restore from being started out of the same prompt.
                PrimaryButton(
                    text = if (busy) {
                        stringResource(R.string.s_data_restoring)
                    } else {
                        stringResource(R.string.s_data_replace_everything)
                    },
                    onClick = restore,
                    enabled = !busy,
                )
                // Cancel only closes the prompt and does not touch the typed passphrase.
                val cancel = remember { { confirming.value = false } }
                SecondaryButton(
                    text = stringResource(R.string.s_cancel),
                    onClick = cancel,
                    enabled = !busy,
                )
            }
        }
    }
}

/** App-specific external storage, or internal files when that is unavailable; created if missing. */
private fun exportDirectory(context: Context): File {
    // `getExternalFilesDir(null)` returns null when shared storage is not available, and in that
    // case the app-internal files directory is used instead.
    val dir = context.getExternalFilesDir(null) ?: context.filesDir
    // The boolean result is ignored. `mkdirs` also returns false when the directory already
    // exists, so the call is made on every lookup and costs nothing once the directory is there.
    dir.mkdirs()
    return dir
}
