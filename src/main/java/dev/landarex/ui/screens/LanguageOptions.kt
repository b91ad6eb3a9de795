/*
 * Shows a language picker with Armenian, Russian and English segments and saves the user's pick in
 * the language preferences.
 */
package dev.landarex.ui.screens

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import dev.landarex.ui.AppLanguage
import dev.landarex.ui.LanguagePrefs
import dev.landarex.ui.components.SegmentedControl

@Composable
internal fun LanguageOptions(
    shown: AppLanguage,
    prefs: LanguagePrefs,
    rendered: String,
    context: Context,
) {
    // The order of this list is the order of the segments.
    val languages = listOf(AppLanguage.ARMENIAN, AppLanguage.RUSSIAN, AppLanguage.ENGLISH)
    val selected = shown
    // Rebuilt when prefs, the rendered tag or the context change. Picking the language already
    // stored does nothing, and a context that is not an Activity skips recreation.
    val select = remember(prefs, rendered, context) {
        { language: AppLanguage ->
            if (language != prefs.choice) {
                prefs.choice = language
                // Recreate only when the chosen locale differs from the one currently rendered.
                if (language.tag != rendered) {
                    (context as? Activity)?.recreate()
                }
            }
        }
    }
    SegmentedControl(
        options = languages,
        selected = selected,
        label = AppLanguageLabel,
        onSelect = select,
    )
}
