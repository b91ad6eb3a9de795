/*
 * Keeps the widget's position, enabled flag, opacity and hidden app packages in a private shared
 * preferences file, and mirrors everything except position in a StateFlow. Each settings setter
 * writes with apply and then rebuilds the whole value with read, so collectors see the change at
 * once. Position stays out of the flow and is read on demand.
 */
package dev.landarex.widget

import android.content.Context
import android.content.SharedPreferences
import dev.landarex.core.widget.WidgetRules
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Persists the floating widget's position and settings and exposes the settings as a flow.
 *  Position is stored as raw pixels. */
class WidgetPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("landarex.widget", Context.MODE_PRIVATE)

    /**
     * Runs read at construction, so prefs must be declared above this line.
     */
    private val _settings = MutableStateFlow(read())
    /** Reactive view of the persisted widget settings. */
    val settings: StateFlow<WidgetSettings> = _settings.asStateFlow()

    /**
     * Opacity is clamped here as well, so an out-of-range stored value never reaches the flow.
     */
    private fun read() = WidgetSettings(
        enabled = prefs.getBoolean(KEY_ENABLED, false),
        opacity = WidgetRules.clampOpacity(prefs.getFloat(KEY_OPACITY, 0.9f)),
        hiddenApps = prefs.getStringSet(KEY_HIDDEN, null)?.toSet() ?: emptySet(),
    )

    /**
     * Returns null until both coordinates have been saved, so the zero defaults are never
     * returned.
     */
    fun getPosition(): Pair<Int, Int>? = if (prefs.contains(KEY_X) && prefs.contains(KEY_Y)) {
        prefs.getInt(KEY_X, 0) to prefs.getInt(KEY_Y, 0)
    } else null

    fun setPosition(x: Int, y: Int) {
        prefs.edit().putInt(KEY_X, x).putInt(KEY_Y, y).apply()
    }

    fun setEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply()
        _settings.value = read()
    }

    fun setOpacity(opacity: Float) {
        prefs.edit().putFloat(KEY_OPACITY, WidgetRules.clampOpacity(opacity)).apply()
        _settings.value = read()
    }

    fun setHiddenApps(packages: Set<String>) {
        prefs.edit().putStringSet(KEY_HIDDEN, packages.toSet()).apply()
        _settings.value = read()
    }

    private companion object {
        const val KEY_ENABLED = "enabled"
        const val KEY_OPACITY = "opacity"
        const val KEY_HIDDEN = "hidden_apps"
        const val KEY_X = "x"
        const val KEY_Y = "y"
    }
}
