package dev.landarex.helper

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * The Android context the helper runs its platform calls with, and what it holds on the app's
 * behalf (a virtual display, a density override, a locale change...), for diagnostics().
 *
 * [obtain] is asked once, on first use; a helper without a context still answers its
 * shell-command calls.
 */
class HelperContexts(private val obtain: () -> Context?) {

    /** The helper's system context, or null when none could be had. */
    val system: Context? by lazy { runCatching(obtain).getOrNull() }

    /** What is held, by what it is: e.g. `display.12` -> `cluster 1920x720`. */
    private val held = ConcurrentHashMap<String, String>()

    fun hold(what: String, detail: String) {
        held[what] = detail
    }

    fun release(what: String) {
        held.remove(what)
    }

    fun holding(what: String): String? = held[what]

    /** One `key=value` line per fact, sorted so successive reports compare line by line. */
    fun statusLines(): List<String> =
        listOf("systemContext=" + if (system != null) "yes" else "no") +
            held.entries.sortedBy { it.key }.map { "held.${it.key}=${it.value}" }
}
