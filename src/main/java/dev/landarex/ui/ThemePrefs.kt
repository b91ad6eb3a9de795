package dev.landarex.ui

import android.content.Context
import android.content.SharedPreferences

import dev.landarex.ui.theme.ThemeMode

/**
 * Where the app's colour-theme choice persists between launches, in its own
 * SharedPreferences file (`landarex.theme`).
 */
class ThemePrefs(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("landarex.theme", Context.MODE_PRIVATE)

    /** The saved theme choice. */
    var mode: ThemeMode
        get() = ThemeMode.ofName(prefs.getString(KEY_MODE, null))
        set(value) {
            // Stored by enum constant name, so renaming a ThemeMode constant changes how saved
            // choices read back.
            prefs.edit().putString(KEY_MODE, value.name).apply()
        }

    private companion object {
        /**
         * Renaming this key makes reads pass null to ofName.
         */
        const val KEY_MODE = "mode"
    }
}
