package dev.landarex.ui.screens

import dev.landarex.ui.MainViewModel

/**
 * Adapts removeCarPhoto to a no-argument callback. Every call removes again.
 */
internal class SettingsScreenCarPhotoRemove(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.removeCarPhoto()
    }
}
