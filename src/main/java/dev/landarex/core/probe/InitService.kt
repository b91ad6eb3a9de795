package dev.landarex.core.probe

/**
 * Status of an init-supervised service, each with a single-character [code].
 */
enum class InitService(val code: Char) {
    /** No status available, or the read failed. */
    UNKNOWN('?'),

    /** The service reported "running". */
    RUNNING('R'),

    /** Any other non-empty status. */
    NOT_RUNNING('X');

    companion object {
        /**
         * Any unrecognised code falls back to UNKNOWN instead of throwing.
         */
        fun ofCode(code: Char): InitService = entries.firstOrNull { it.code == code } ?: UNKNOWN

        /** Null or blank = no answer; only "running" (case-insensitive) is [RUNNING]; anything
         *  else is [NOT_RUNNING]. */
        fun parse(status: String?): InitService {
            // Trimming first means whitespace-only input counts as no answer, and " Running "
            // still matches RUNNING.
            val v = status?.trim()?.lowercase()
            return when {
                v.isNullOrEmpty() -> UNKNOWN
                v == "running" -> RUNNING
                else -> NOT_RUNNING
            }
        }
    }
}
