package dev.landarex.ui

/**
 * The code is stored as given; nothing is checked here.
 */
internal suspend fun TripsViewModel.applyCurrency(code: String) = trips.settings.setCurrency(code)
