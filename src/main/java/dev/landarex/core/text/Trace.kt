package dev.landarex.core.text

/**
 * A one-line trace of steps. [of] and [read] return null instead of building a blank trace.
 */
@JvmInline
value class Trace(val line: String) {
    companion object {
        /** The separator used by [of]. */
        const val SEPARATOR = "; "

        /**
         * Joins [parts] into a trace line, dropping nulls and blank parts, and returns `null` if
         * nothing survives.
         */
        @JvmName("of")
        fun of(vararg parts: String?): Trace? {
            // Dropping blanks before joining avoids stray separators: of("load", null, " ",
            // "save") gives "load; save".
            val kept = parts.filterNotNull().filter { it.isNotBlank() }
            // Nothing kept yields null, so a Trace built here is never blank.
            return if (kept.isEmpty()) null else Trace(kept.joinToString(SEPARATOR))
        }

        /** Wraps [s] as a trace, or returns null when it is null or blank. */
        fun read(s: String?): Trace? = s?.takeIf { it.isNotBlank() }?.let(::Trace)
    }
}
