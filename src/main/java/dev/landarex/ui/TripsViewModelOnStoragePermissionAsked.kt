package dev.landarex.ui

/** Record that the storage-permission dialog has been shown at least once. */
fun TripsViewModel.onStoragePermissionAsked() {
    // Setting true is idempotent, so repeat dialogs leave the flag unchanged.
    trips.settings.storagePermissionEverAsked = true
}
