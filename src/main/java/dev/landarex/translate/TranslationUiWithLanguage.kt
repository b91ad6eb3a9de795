/*
 * Returns a copy of ui with the language set; armenianEntries holds the Ready entry count, else
 * null.
 */
package dev.landarex.translate

import dev.landarex.core.translate.OverlayLanguage

fun buildTranslationUiWithLanguage(ui: TranslationUi, language: OverlayLanguage, state: DictionaryState): TranslationUi = ui.copy(language = language, armenianEntries = (state as? DictionaryState.Ready)?.entries)
