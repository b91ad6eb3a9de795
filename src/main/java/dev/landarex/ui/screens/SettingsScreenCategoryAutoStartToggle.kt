package dev.landarex.ui.screens

import dev.landarex.ui.FeaturesViewModel

/**
 * Passes the switch state straight to setAutoStart, with no filtering here.
 */
internal class SettingsScreenCategoryAutoStartToggle(
    private val viewModel: FeaturesViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setAutoStart(enabled)
    }
}
