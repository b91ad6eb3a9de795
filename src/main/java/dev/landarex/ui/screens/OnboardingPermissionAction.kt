/*
 * Asks for storage and fine-location access in a single system prompt, after first telling the
 * trips view model that storage permission was requested.
 */
package dev.landarex.ui.screens

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import dev.landarex.ui.TripsViewModel

/** Row action that opens the runtime-permission system prompt. */
internal fun permissionsStepThreeAction(
    trips: TripsViewModel,
    bothLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    trips.onStoragePermissionAsked()
    // Both permissions go in one array, so the user sees one combined prompt.
    bothLauncher.launch(
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ),
    )
}
