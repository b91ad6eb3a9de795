package dev.landarex.core.adbkeep

import java.time.Instant

/**
 * Builds the lines of the [KeepFile] journal.
 */
object KeepJournal {
    /**
     * One journal line: the instant, the layer, then the text.
     */
    fun line(epochMillis: Long, layer: String, text: String): String =
        Instant.ofEpochMilli(epochMillis).toString() + ' ' + layer + ' ' + text
}
