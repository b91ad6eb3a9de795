package dev.landarex.ui.screens

import dev.landarex.ui.MainViewModel

/**
 * Every call refreshes the preview. Repeated taps are not coalesced here.
 */
internal class SettingsScreenCatalogueRefreshPreview(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshContributionPreview()
    }
}
