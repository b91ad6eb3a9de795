package dev.landarex.ui

import android.content.Context
import android.content.SharedPreferences

/**
 * Where the app shell's UI chrome keeps its own small state: the nav rail's collapsed bit,
 * so it sticks across launches.
 *
 * One SharedPreferences file (`landarex.shell`) wrapped so the UI doesn't touch the raw
 * string keys. The only key is [KEY_RAIL_COLLAPSED].
 */
class ShellPrefs(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("landarex.shell", Context.MODE_PRIVATE)

    /** Whether the nav rail is collapsed. */
    var railCollapsed: Boolean
        get() = prefs.getBoolean(KEY_RAIL_COLLAPSED, false)
        set(value) {
            // apply() writes to disk in the background, and the getter sees the new value at once.
            prefs.edit().putBoolean(KEY_RAIL_COLLAPSED, value).apply()
        }

    private companion object {
        /**
         * Renaming this key loses the saved bit, and reads then fall back to expanded.
         */
        const val KEY_RAIL_COLLAPSED = "railCollapsed"
    }
}
