package dev.landarex.ui

/** Run a sync on demand. */
internal suspend fun TripsViewModel.runSyncReport() = trips.runSync()
