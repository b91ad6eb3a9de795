package dev.landarex.hud

import android.util.Log
import dev.landarex.core.hud.HudOverrides
import java.io.File

/**
 * Where guidance is read from: the runtime overrides (guidance-source packages, the navigator's
 * widget identifiers, phrase tables, gateway addressing), read from the file [HudPrefs] names.
 * A missing or unreadable file means the compiled defaults.
 */
class HudSourceConfig(private val prefs: HudPrefs) {

    /** The overrides in force; replaced by [reload]. */
    @Volatile
    var overrides: HudOverrides = read()
        private set

    /** The packages whose screens and notifications are read. */
    val guidanceSources: List<String>
        get() = overrides.guidanceSources

    fun isGuidanceSource(pkg: String?): Boolean = pkg != null && pkg in guidanceSources

    /** Reads the override file again and returns what is now in force. */
    fun reload(): HudOverrides = read().also { overrides = it }

    private fun read(): HudOverrides {
        val text = runCatching {
            File(prefs.overrideFilePath()).takeIf { it.isFile }?.readText()
        }.onFailure { Log.w("LandaRex.hud", "override file unreadable: ${it.message}") }.getOrNull()
        return HudOverrides.parse(text)
    }
}
