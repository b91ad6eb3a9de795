/*
 * Wraps the view model's translation-language setter as a plain callback that takes an overlay
 * language.
 */
package dev.landarex.ui.screens

import dev.landarex.core.translate.OverlayLanguage
import dev.landarex.ui.FeaturesViewModel

internal class TranslationLanguageSetter(
    private val viewModel: FeaturesViewModel,
) : (OverlayLanguage) -> Unit {
    override fun invoke(language: OverlayLanguage) {
        viewModel.setTranslationLanguage(language)
    }
}
