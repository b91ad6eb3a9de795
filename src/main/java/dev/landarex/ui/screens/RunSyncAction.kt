package dev.landarex.ui.screens

import dev.landarex.ui.TripsViewModel

/**
 * Zero-argument callback that starts a sync on the given view model.
 */
private class RunSyncAction(private val viewModel: TripsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.runSync()
    }
}
