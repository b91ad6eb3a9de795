package dev.landarex.ui.screens

import dev.landarex.ui.MainViewModel

/**
 * Forwards every toggle value unchanged, repeated values included, to setContributionEnabled.
 */
internal class SettingsScreenCatalogueContributionToggle(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setContributionEnabled(enabled)
    }
}
