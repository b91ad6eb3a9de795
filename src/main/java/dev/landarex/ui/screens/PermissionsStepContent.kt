package dev.landarex.ui.screens

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons

/**
 * The two permission rows of the permissions step: storage, then location, split by a divider.
 */
@Composable
internal fun ColumnScope.PermissionsStepContent(
    trips: TripsViewModel,
    storageLauncher: ManagedActivityResultLauncher<String, Boolean>,
    colors: CarColors,
    locationLauncher: ManagedActivityResultLauncher<String, Boolean>,
    storageDelegate: MutableState<Boolean>,
    locationDelegate: MutableState<Boolean>,
) {
    // Storage carries the Recommended pill, as the car's trip history is read through it; neither
    // row holds back Continue. Its callback is remembered on trips and the launcher, so the row
    // keeps the same lambda across recompositions until either changes.
    PermissionRow(
        icon = CarIcons.storage,
        title = stringResource(R.string.s_onboard_storage_title),
        subtitle = stringResource(R.string.s_onboard_storage_why),
        granted = storageDelegate.value,
        required = true,
        onAllow = remember(trips, storageLauncher) {
            {
                // The ask is reported to trips before launching, so it is recorded by the time the
                // launcher's result arrives.
                trips.onStoragePermissionAsked()
                storageLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        },
    )
    HorizontalDivider(
        modifier = Modifier.padding(start = PERMISSION_DIVIDER_START),
        color = colors.divider,
    )
    // Location is optional: without it only routes and top speeds go unrecorded. Its callback
    // uses only the launcher, so that is its only remember key.
    PermissionRow(
        icon = CarIcons.location,
        title = stringResource(R.string.s_onboard_location_title),
        subtitle = stringResource(R.string.s_onboard_location_why),
        granted = locationDelegate.value,
        required = false,
        onAllow = remember(locationLauncher) {
            { locationLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION) }
        },
    )
}
