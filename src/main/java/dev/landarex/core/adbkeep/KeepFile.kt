package dev.landarex.core.adbkeep

/**
 * The keep file, one line per fact:
 *
 * `v:` entries are the current facts. They are replaced, so they hold one
 * value per key.
 *
 * `j:` lines are the journal. It is rotated by count, not time.
 */
data class KeepFile(
    val values: Map<String, String> = emptyMap(),
    val journal: List<String> = emptyList(),
) {
    /**
     * Returns null when the key is absent.
     */
    operator fun get(key: String): String? = values[key]

    fun int(key: String): Int? = values[key]?.toIntOrNull()

    fun long(key: String): Long? = values[key]?.toLongOrNull()

    /** Adds one journal line, keeping only [capacity] of them. */
    fun journalled(line: String, capacity: Int = JOURNAL_CAPACITY): KeepFile =
        copy(journal = (journal + clean(line)).takeLast(capacity))

    fun with(key: String, value: String?): KeepFile {
        // Rejecting '=', ':' and line breaks in keys keeps every encoded line parseable by decode.
        require(KEY.matches(key)) { "not an acceptable key: $key" }
        val next = LinkedHashMap(values)
        // Cleaning means a value can never split its line. For example, "a\nb" is stored as "a b".
        if (value == null) next.remove(key) else next[key] = clean(value)
        return copy(values = next)
    }

    fun with(updates: Map<String, String>): KeepFile {
        var file = this
        // Updates apply in map order. One bad key throws, and no partial result is returned.
        for ((key, value) in updates) file = file.with(key, value)
        return file
    }

    fun encode(): String = buildString {
        for ((key, value) in values) {
            append("v:").append(key).append('=').append(value).append('\n')
        }
        for (line in journal) append("j:").append(line).append('\n')
    }

    companion object {
        val EMPTY = KeepFile()

        /** The most journal lines kept. */
        const val JOURNAL_CAPACITY = 40

        /** Keys accepted for facts. */
        private val KEY = Regex("^[A-Za-z][A-Za-z0-9_.]{0,60}$")

        /** One line, whatever was put in it, cannot grow the file without
         *  bound and cannot carry a newline. */
        const val LINE_LIMIT = 400

        fun clean(value: String): String =
            value.map { if (it == '\n' || it == '\r' || it.isISOControl()) ' ' else it }
                .joinToString("").take(LINE_LIMIT)

        fun decode(text: String?): KeepFile {
            // Both null and "" decode to EMPTY.
            if (text.isNullOrEmpty()) return EMPTY
            val values = LinkedHashMap<String, String>()
            val journal = ArrayList<String>()
            for (line in text.lineSequence()) {
                when {
                    line.startsWith("v:") -> {
                        val body = line.substring(2)
                        val eq = body.indexOf('=')
                        // Drops lines with no '=' or an empty key, such as "v:=x".
                        if (eq <= 0) continue
                        val key = body.substring(0, eq)
                        // A repeated key keeps its last value at its first position. Values are
                        // not cleaned here.
                        if (KEY.matches(key)) values[key] = body.substring(eq + 1)
                    }
                    line.startsWith("j:") -> journal += line.substring(2)
                }
            }
            // Trimmed on read, so an oversized journal shrinks to the newest JOURNAL_CAPACITY
            // lines.
            return KeepFile(values, journal.takeLast(JOURNAL_CAPACITY))
        }
    }
}
