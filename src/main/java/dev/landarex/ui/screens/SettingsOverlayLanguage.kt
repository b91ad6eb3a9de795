/*
 * Maps each overlay language to its description, how-to and native-name string resources, and
 * draws the settings rows for picking one. OverlayLanguageRows offers the fixed list through
 * SettingChoice, passes the pick to the caller's callback, and adds a warning note while Armenian
 * is picked but unloaded.
 */
package dev.landarex.ui.screens

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.translate.OverlayLanguage
import dev.landarex.translate.TranslationUi
import dev.landarex.ui.components.NoteTone
import dev.landarex.ui.components.SettingChoice
import dev.landarex.ui.components.SettingDivider
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.theme.CarIcons

/** Description text for the chosen overlay language. */
@StringRes
fun overlayDescription(language: OverlayLanguage): Int = when (language) {
    // With no else branch, every OverlayLanguage value needs a case here, as in overlayHow and
    // endonym.
    OverlayLanguage.RUSSIAN -> R.string.s_tr_desc
    OverlayLanguage.ARMENIAN -> R.string.s_tr_desc_hy
}

@StringRes
fun overlayHow(language: OverlayLanguage): Int = when (language) {
    OverlayLanguage.RUSSIAN -> R.string.s_tr_how
    OverlayLanguage.ARMENIAN -> R.string.s_tr_how_hy
}

/**
 * A language missing from this list is never offered to SettingChoice, even if it has string
 * mappings.
 */
private val OVERLAY_LANGUAGES = listOf(OverlayLanguage.RUSSIAN, OverlayLanguage.ARMENIAN)

/** Language picker rows; warns when Armenian is chosen but its entries are not loaded. */
@Composable
fun OverlayLanguageRows(ui: TranslationUi, onLanguage: (OverlayLanguage) -> Unit) {
    SettingChoice(
        stringResource(R.string.s_tr_language),
        OVERLAY_LANGUAGES,
        ui.language,
        { stringResource(endonym(it)) },
        onLanguage,
        description = stringResource(R.string.s_tr_language_detail),
        icon = CarIcons.language,
    )
    // The note depends only on ui state, so it appears whenever Armenian is picked and
    // armenianEntries is null.
    if (ui.language == OverlayLanguage.ARMENIAN && ui.armenianEntries == null) {
        SettingNote(stringResource(R.string.s_tr_hy_not_loaded), tone = NoteTone.WARNING)
    }
    SettingDivider()
}

@StringRes
private fun endonym(language: OverlayLanguage): Int = when (language) {
    OverlayLanguage.RUSSIAN -> R.string.s_language_russian
    OverlayLanguage.ARMENIAN -> R.string.s_language_armenian
}
