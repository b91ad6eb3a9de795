package dev.landarex.core.cluster

/**
 * One line of the [ClusterJournal]: what was asked, when it was first asked, when it was last
 * repeated and how many times in a row.
 */
data class JournalEntry(
    val atElapsedMs: Long,
    val endAtElapsedMs: Long,
    val kind: JournalKind,
    val text: String,
    val repeats: Int = 1,
) {

    /** One line, tab-separated, the text last so that it may hold tabs of its own. */
    fun encode(): String =
        listOf(atElapsedMs, endAtElapsedMs, kind.name, repeats, text.replace('\n', ' '))
            .joinToString(SEPARATOR)

    fun render(): String = buildString {
        append(formatSeconds(atElapsedMs / MILLIS_PER_SECOND))
        append(' ').append(kind.name.lowercase()).append(' ').append(text)
        if (repeats > 1) {
            append(" (x").append(repeats).append(", last at ")
            append(formatSeconds(endAtElapsedMs / MILLIS_PER_SECOND)).append(')')
        }
    }

    companion object {
        private const val SEPARATOR = "\t"
        private const val FIELDS = 5
        private const val MILLIS_PER_SECOND = 1000L
        private const val SECONDS_PER_DAY = 86_400L

        /** The line that [encode] wrote, or null when it isn't one. */
        fun decode(line: String): JournalEntry? {
            val f = line.split(SEPARATOR, limit = FIELDS)
            if (f.size < FIELDS) return null
            return JournalEntry(
                atElapsedMs = f[0].toLongOrNull() ?: return null,
                endAtElapsedMs = f[1].toLongOrNull() ?: return null,
                kind = JournalKind.entries.firstOrNull { it.name == f[2] } ?: return null,
                repeats = f[3].toIntOrNull() ?: return null,
                text = f[4],
            )
        }

        /** A count of seconds as a time of day, HH:MM:SS (an epoch count gives the UTC clock). */
        fun formatSeconds(seconds: Long): String {
            val s = Math.floorMod(seconds, SECONDS_PER_DAY)
            return "%02d:%02d:%02d".format(s / 3600, (s / 60) % 60, s % 60)
        }
    }
}
