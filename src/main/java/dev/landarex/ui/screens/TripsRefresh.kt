package dev.landarex.ui.screens

import dev.landarex.ui.TripsViewModel

/**
 * Usable wherever a () -> Unit is expected; each call refreshes the view model.
 */
private class TripsRefresh(private val viewModel: TripsViewModel) : Function0<Unit> {
  override fun invoke() {
    viewModel.refresh()
  }
}
