/*
 * Renders the history access dialog's buttons in a row and picks the single primary action from
 * the HistoryAccess state. Each action hands off to TripsViewModel or the system, then closes the
 * dialog through onDismiss.
 */
package dev.landarex.ui.screens.trips

import android.Manifest
import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.trips.AppSettingsPage
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.PrimaryButton

/**
 * Actions of the history access dialog: a Close button plus the remedy for the current access
 * state, which either requests storage access, opens the app settings page, or runs a sync.
 * Refresh is disabled while busy.
 */
@Composable
internal fun RowScope.HistoryAccessDialogContent(
    access: HistoryAccess,
    ui: TripsUi,
    onDismiss: () -> Unit,
    trips: TripsViewModel,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context,
) {
    // Close is emitted first, so it always precedes the remedy button in the row.
    GhostButton(stringResource(R.string.s_close), onDismiss)
    when (access) {
        HistoryAccess.NOT_ALLOWED -> PrimaryButton(
            stringResource(R.string.s_trips_allow_storage),
            {
                // The view model is told of the request before the system prompt opens; the grant
                // result returns through the launcher's callback, not here.
                trips.onStoragePermissionAsked()
                launcher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
                onDismiss()
            },
            size = ButtonSize.Regular,
        )
        HistoryAccess.REFUSED_FOR_GOOD -> PrimaryButton(
            stringResource(R.string.s_trips_open_app_settings),
            {
                // A false return means the settings page could not be shown, which is reported;
                // the dialog closes in both cases.
                if (!AppSettingsPage.open(context)) trips.onAppSettingsUnavailable()
                onDismiss()
            },
            size = ButtonSize.Regular,
        )
        // The sync is started before dismissal, so the dialog closes on every path.
        HistoryAccess.UNREADABLE -> PrimaryButton(
            stringResource(R.string.s_trips_refresh),
            { trips.runSync(); onDismiss() },
            enabled = !ui.busy,
            size = ButtonSize.Regular,
        )
    }
}
