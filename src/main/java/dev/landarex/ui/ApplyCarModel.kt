package dev.landarex.ui

/**
 * Passes [name], including null, unchanged to the trips store.
 */
internal suspend fun TripsViewModel.applyCarModel(name: String?) = trips.setCarModel(name)
