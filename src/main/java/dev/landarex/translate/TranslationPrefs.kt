package dev.landarex.translate

import android.content.Context
import dev.landarex.core.translate.OverlayLanguage

/**
 * The translation overlay's stored switches: on/off, the language it captions into and whether
 * the home screen is translated too.
 */
class TranslationPrefs(context: Context) {

    private val prefs = context.getSharedPreferences("landarex.translation", Context.MODE_PRIVATE)

    /** The user's overlay switch. Off until turned on. */
    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(value) { prefs.edit().putBoolean(KEY_ENABLED, value).apply() }

    /** The language the overlay captions into; an unknown stored name reads as the default. */
    var language: OverlayLanguage
        get() = OverlayLanguage.ofCode(prefs.getString(KEY_LANGUAGE, null))
        set(value) { prefs.edit().putString(KEY_LANGUAGE, value.code).apply() }

    /** Whether the home screen's tiles are translated as well. On until turned off. */
    var homeEnabled: Boolean
        get() = prefs.getBoolean(KEY_HOME, true)
        set(value) { prefs.edit().putBoolean(KEY_HOME, value).apply() }

    private companion object {
        const val KEY_ENABLED = "enabled"
        const val KEY_LANGUAGE = "language"
        const val KEY_HOME = "home"
    }
}
