package dev.landarex.service

import android.content.Context
import dev.landarex.core.start.AutoStartChoice
import dev.landarex.core.start.StartRecord
import dev.landarex.core.start.StartSignal

/**
 * The stored start settings: the user's [AutoStartChoice], and the record of the last process
 * start, which the next process compares itself against.
 */
class StartPrefs(context: Context) {
    private val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** An unknown or missing name reads as the default, [AutoStartChoice.FOLLOW_FEATURES]. */
    var choice: AutoStartChoice
        get() = AutoStartChoice.values().firstOrNull { it.name == prefs.getString(KEY_CHOICE, null) }
            ?: AutoStartChoice.FOLLOW_FEATURES
        set(value) {
            prefs.edit().putString(KEY_CHOICE, value.name).apply()
        }

    /** The last recorded process start, or null when none was ever recorded. */
    var lastStart: StartRecord?
        get() {
            val signal = StartSignal.values().firstOrNull { it.name == prefs.getString(KEY_SIGNAL, null) }
                ?: return null
            if (!prefs.contains(KEY_WALL) || !prefs.contains(KEY_SINCE_BOOT)) return null
            return StartRecord(
                signal = signal,
                atWallClockMillis = prefs.getLong(KEY_WALL, 0L),
                atSinceBootMillis = prefs.getLong(KEY_SINCE_BOOT, 0L),
                bootCount = if (prefs.contains(KEY_BOOT_COUNT)) prefs.getInt(KEY_BOOT_COUNT, 0) else null,
            )
        }
        set(value) {
            val edit = prefs.edit()
            if (value == null) {
                edit.remove(KEY_SIGNAL).remove(KEY_WALL).remove(KEY_SINCE_BOOT).remove(KEY_BOOT_COUNT)
            } else {
                edit.putString(KEY_SIGNAL, value.signal.name)
                    .putLong(KEY_WALL, value.atWallClockMillis)
                    .putLong(KEY_SINCE_BOOT, value.atSinceBootMillis)
                value.bootCount?.let { edit.putInt(KEY_BOOT_COUNT, it) } ?: edit.remove(KEY_BOOT_COUNT)
            }
            edit.apply()
        }

    private companion object {
        const val FILE = "start"
        const val KEY_CHOICE = "auto_start_choice"
        const val KEY_SIGNAL = "last_start.signal"
        const val KEY_WALL = "last_start.wall"
        const val KEY_SINCE_BOOT = "last_start.since_boot"
        const val KEY_BOOT_COUNT = "last_start.boot_count"
    }
}
