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

/**
 * Backup and restore both build their path from this name in exportDirectory, so a restore reads
 * whatever the last backup wrote there.
 */
private const val BACKUP_FILE_NAME = "landarex-backup.bin"

/** Car setup: the chosen car, on-car setup, read capabilities, the connection. */
@Composable
fun CarSetupScreen(
    main: MainViewModel,
    navigator: Navigator,
) {
    val dims = LocalCarDimens.current
    val setup by main.setupCard.collectAsStateWithLifecycle()
    val connection by main.connection.collectAsStateWithLifecycle()
    val capabilityRows by main.capabilityRows.collectAsStateWithLifecycle()
    val chosenCar by main.chosenCar.collectAsStateWithLifecycle()

    DetailScaffold(
        title = stringResource(R.string.s_setup_title),
        navigator = navigator,
        headline = setup.headline.said(),
    ) {
        SectionCard(
            title = stringResource(R.string.s_onboard_car_title),
            body = stringResource(R.string.s_onboard_car_note),
        ) {
            // Copied into a local because a delegated `by` property is not treated as a stable
            // value.
            val chosen = chosenCar
            CarCataloguePicker(chosen = chosen, onChoose = main::chooseCar)
        }

        SectionCard(
            title = stringResource(R.string.s_setup_where_numbers),
            trailing = {
                PrimaryButton(
                    text = if (setup.running) {
                        stringResource(R.string.s_home_setting_up)
                    } else {
                        stringResource(R.string.s_setup_run_again)
                    },
                    onClick = main::runSetup,
                    enabled = !setup.running,
                )
            },
        ) {
            Text(
                setup.detail.said(),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        SectionCard(
            title = stringResource(R.string.s_setup_capabilities),
            body = stringResource(R.string.s_setup_capabilities_note),
        ) {
            for (row in capabilityRows) {
                InfoRow(
                    label = row.label.said(),
                    value = capabilityValue(row.status, dims),
                    valueIcon = capabilityIcon(row.status),
                )
            }
        }

        SectionCard(stringResource(R.string.s_setup_connection)) {
            if (connection == null) {
                Text(
                    stringResource(R.string.s_setup_connecting),
                    style = MaterialTheme.typography.bodyLarge.copy(fontSize = dims.typeBody),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // A delegated property cannot be smart-cast after the null check, so it is re-read
                // into a local. If it is null here, the connection rows are skipped.
                val c = connection ?: return@SectionCard
                InfoRow(
                    stringResource(R.string.s_actions_real_car),
                    stringResource(if (c.connected) R.string.s_common_yes else R.string.s_common_no),
                )
                InfoRow(
                    stringResource(R.string.s_connection_appkit),
                    stringResource(if (c.appkitBound) R.string.s_common_yes else R.string.s_common_no),
                )
                // Shows only how many codes were granted, not which ones.
                InfoRow(stringResource(R.string.s_connection_granted), c.availableCodes.size.toString())
                InfoRow(
                    stringResource(R.string.s_connection_dangerous),
                    stringResource(if (c.unlockAvailable) R.string.s_common_yes else R.string.s_common_no),
                )
            }
        }
    }
}

/** Data: refresh, export, encrypted backup and restore of the trip data. */
@Composable
fun DataScreen(
    trips: TripsViewModel,
    navigator: Navigator,
) {
    val dims = LocalCarDimens.current
    val ui by trips.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Held with remember, not rememberSaveable, so it is lost when the screen leaves composition
    // or the activity is recreated. Backup and restore share this one field, so a restore uses the
    // passphrase typed here.
    var passphrase by remember { mutableStateOf("") }

    DetailScaffold(
        title = stringResource(R.string.s_data_title),
        navigator = navigator,
    ) {
        // The result card appears only while there is a notice. OK clears it, and the card then
        // disappears.
        val notice = ui.notice.saidOrNull()
        if (notice != null) {
            SectionCard(
                title = stringResource(R.string.s_data_result),
                trailing = {
                    PrimaryButton(
                        text = stringResource(R.string.s_common_ok),
                        onClick = trips::clearNotice,
                    )
                },
            ) {
                Text(notice, style = MaterialTheme.typography.bodyLarge)
            }
        }

        SectionCard(
            title = stringResource(R.string.s_data_refresh_title),
            body = stringResource(R.string.s_data_refresh_note),
            trailing = {
                PrimaryButton(
                    text = stringResource(R.string.s_data_refresh_action),
                    onClick = trips::refresh,
                    enabled = !ui.busy,
                )
            },
        ) {
            Text(
                ui.summary.said(),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        SectionCard(
            title = stringResource(R.string.s_data_export_title),
            body = stringResource(R.string.s_data_export_note),
            trailing = {
                PrimaryButton(
                    text = stringResource(R.string.s_data_export_action),
                    onClick = { trips.exportCsv(exportDirectory(context)) },
                    enabled = !ui.busy,
                )
            },
        ) {
            Text(
                exportDirectory(context).path,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        SectionCard(
            title = stringResource(R.string.s_data_backup_title),
            body = stringResource(R.string.s_data_backup_note),
        ) {
            OutlinedTextField(
                value = passphrase,
                onValueChange = { passphrase = it },
                label = { Text(stringResource(R.string.s_data_passphrase)) },
                textStyle = MaterialTheme.typography.bodyLarge.copy(fontSize = dims.typeBody),
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
            )
            PrimaryButton(
                text = stringResource(R.string.s_data_backup_action),
                onClick = { trips.backup(File(exportDirectory(context), BACKUP_FILE_NAME), passphrase) },
                enabled = !ui.busy && passphrase.isNotEmpty(),
            )
        }

        RestoreCard(
            trips,
            ui.busy,
            File(exportDirectory(context), BACKUP_FILE_NAME),
            passphrase,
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
    val dims = LocalCarDimens.current
    // Local to this card and not saved, so any pending confirmation is dropped when the card
    // leaves composition.
    var confirming by remember { mutableStateOf(false) }

    SectionCard(
        title = stringResource(R.string.s_data_restore_title),
        body = stringResource(R.string.s_data_restore_note),
        trailing = {
            PrimaryButton(
                text = stringResource(R.string.s_data_restore_action),
                onClick = { confirming = true },
                enabled = !busy && !confirming,
            )
        },
    ) {
        // Checked on every recomposition, so a file written by a backup shows up the next time
        // this card recomposes.
        if (!file.exists()) {
            Text(
                stringResource(R.string.s_data_restore_missing),
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = dims.typeBody),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else if (confirming) {
            Text(
                stringResource(R.string.s_data_restore_confirm),
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = dims.typeBody),
            )
            PrimaryButton(
                text = stringResource(R.string.s_common_yes),
                onClick = {
                    confirming = false
                    trips.restore(file, passphrase)
                },
                enabled = !busy,
            )
        }
    }
}

/** App-specific external storage, or internal files when that is unavailable; created if missing. */
private fun exportDirectory(context: Context): File {
    // getExternalFilesDir returns null when shared storage is unavailable. In that case the app's
    // internal files directory is used.
    val dir = context.getExternalFilesDir(null) ?: context.filesDir
    // The Boolean result is ignored. mkdirs returns false when the directory already exists, and
    // that case is fine here.
    dir.mkdirs()
    return dir
}
