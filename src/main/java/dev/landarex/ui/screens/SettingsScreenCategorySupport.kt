package dev.landarex.ui.screens

import dev.landarex.ui.MainViewModel

/**
 * Adapts openSupport to a click callback. It holds only the view model.
 */
internal class SettingsScreenCategorySupport(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.openSupport()
    }
}
