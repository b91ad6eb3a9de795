/*
 * Maps a DriverState to and from keys in a private shared preferences file: each profile field
 * gets its own prefixed key, and the other values get fixed keys. Save replaces everything, and
 * load fills in defaults for missing keys.
 */
package dev.landarex.assistant

import android.content.Context
import android.content.SharedPreferences
import dev.landarex.core.ai.DriverState
import dev.landarex.core.ai.DriverStore
import dev.landarex.core.ai.ProfileField

/**
 * Stores the driver's memory in a private shared preferences file. Every save replaces the
 * whole file; lines are kept as one newline-separated string.
 */
internal class PrefsDriverStore(context: Context) : DriverStore {
  private val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

  /**
   * Empty lines are dropped on the way back, so saving ["a", "", "b"] stores "a\n\nb" and loads
   * ["a", "b"]. Missing keys load as on = true and asked = false.
   */
  override fun load() = DriverState(
    profile = ProfileField.entries.mapNotNull { field ->
      prefs.getString(FIELD_PREFIX + field.wire, null)?.let { field to it }
    }.toMap(),
    lines = prefs.getString(KEY_LINES, null)?.split(LINE_BREAK)?.filter { it.isNotEmpty() } ?: emptyList(),
    on = prefs.getBoolean(KEY_ON, true),
    asked = prefs.getBoolean(KEY_ASKED, false),
    licence = prefs.getString(KEY_LICENCE, null),
  )

  override fun save(state: DriverState) {
    // Clearing first means a profile field that was removed, or a licence set to null, does not
    // survive from the last save.
    val e = prefs.edit().clear()
    for ((f, v) in state.profile) e.putString(FIELD_PREFIX + f.wire, v)
    e.putString(KEY_LINES, state.lines.joinToString(LINE_BREAK))
    e.putBoolean(KEY_ON, state.on)
    e.putBoolean(KEY_ASKED, state.asked)
    state.licence?.let { e.putString(KEY_LICENCE, it) }
    e.apply()
  }

  private companion object {
    const val FILE = "landarex.driver"; const val KEY_LINES = "lines"; const val KEY_ON = "on"
    const val KEY_ASKED = "asked"; const val KEY_LICENCE = "licence"
    const val FIELD_PREFIX = "field."; const val LINE_BREAK = "\n"
  }
}
