package dev.landarex.ui.screens

import dev.landarex.ui.MainViewModel

/**
 * Every call triggers refreshDiagnostics. Repeated taps are not coalesced here.
 */
internal class SettingsScreenCategoryRefreshDiagnostics(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshDiagnostics()
    }
}
