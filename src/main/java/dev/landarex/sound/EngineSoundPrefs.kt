/*
 * Keeps the engine-sound settings in a private SharedPreferences file and mirrors them into a
 * StateFlow. Every setter edits the file through write, which applies the edit and then rereads
 * all keys. As a result, the flow holds the values as read back and sanitised, not as passed in.
 * The floating switch position is stored beside them but is not part of the flow.
 */
package dev.landarex.sound

import android.content.Context
import android.content.SharedPreferences

import dev.landarex.core.engine.EnginePackReader

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class EngineSoundPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("landarex.sound", Context.MODE_PRIVATE)

    private val _settings = MutableStateFlow(read())
    val settings: StateFlow<EngineSoundSettings> = _settings.asStateFlow()

    /**
     * Stored values are sanitised on read: a missing or unknown pack falls back to the first id in
     * IDS, and the level is clamped, so 5.0 reads as 1.0 and 0.0 as 0.1.
     */
    private fun read(): EngineSoundSettings {
        val id = prefs.getString(KEY_PACK, null)
        return EngineSoundSettings(
            enabled = prefs.getBoolean(KEY_ENABLED, false),
            packId = if (id != null && id in EnginePackReader.IDS) id else EnginePackReader.IDS.first(),
            level = prefs.getFloat(KEY_LEVEL, 0.7f).coerceIn(0.1f, 1f),
            pops = prefs.getBoolean(KEY_POPS, false),
            floatingSwitch = prefs.getBoolean(KEY_SWITCH, false),
        )
    }

    private fun write(edit: SharedPreferences.Editor.() -> Unit) {
        val editor = prefs.edit()
        // Runs the caller's lambda with this editor as receiver. apply updates the in-memory prefs
        // at once and writes to disk later, so the reread on the next line already sees the
        // change.
        editor.edit()
        editor.apply()
        _settings.value = read()
    }

    fun setEnabled(enabled: Boolean) = write { putBoolean(KEY_ENABLED, enabled) }

    fun setPack(id: String) {
        // An id not in IDS is dropped without writing, so the stored pack stays as it was.
        if (id in EnginePackReader.IDS) write { putString(KEY_PACK, id) }
    }

    fun setLevel(level: Float) = write { putFloat(KEY_LEVEL, level.coerceIn(0.1f, 1f)) }

    fun setPops(pops: Boolean) = write { putBoolean(KEY_POPS, pops) }

    fun setFloatingSwitch(enabled: Boolean) = write { putBoolean(KEY_SWITCH, enabled) }

    /** The saved position of the floating switch, if one was saved. */
    val switchPosition: Pair<Int, Int>?
        get() =
            if (prefs.contains(KEY_SWITCH_X) && prefs.contains(KEY_SWITCH_Y)) {
                prefs.getInt(KEY_SWITCH_X, 0) to prefs.getInt(KEY_SWITCH_Y, 0)
            } else {
                null
            }

    fun setSwitchPosition(
        x: Int,
        y: Int,
    ) {
        // Written directly rather than through write, so moving the switch does not touch
        // settings.
        prefs.edit().putInt(KEY_SWITCH_X, x).putInt(KEY_SWITCH_Y, y).apply()
    }

    private companion object {
        const val KEY_ENABLED = "enabled"
        const val KEY_PACK = "pack"
        const val KEY_LEVEL = "level"
        const val KEY_POPS = "pops"
        const val KEY_SWITCH = "floating_switch"
        const val KEY_SWITCH_X = "switch_x"
        const val KEY_SWITCH_Y = "switch_y"
    }
}
