/*
 * Adapts the view model's translation-home setter into a plain Boolean callback for toggle
 * controls.
 */
package dev.landarex.ui.screens

import dev.landarex.ui.FeaturesViewModel

internal class TranslationHomeToggle(
    private val viewModel: FeaturesViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setTranslationHomeEnabled(enabled)
    }
}
