package dev.landarex.core.voice

/**
 * What a speech service answered for one language. A null [code] means no
 * answer arrived, which reads as "not asked".
 */
data class LanguageAnswer(val code: Int?) {
    val availability: Availability
        get() = when {
            code == null -> Availability.NOT_ASKED
            // Any code of zero or above reads as available, including positive codes.
            code >= LANG_AVAILABLE -> Availability.AVAILABLE
            // Every other negative code, -2 or not, reads as not supported.
            code == LANG_MISSING_DATA -> Availability.MISSING_DATA
            else -> Availability.NOT_SUPPORTED
        }

    val available: Boolean get() = availability == Availability.AVAILABLE

    /** The fact as the journal line words it: exactly what was said, code included. */
    fun render(): String = when (availability) {
        Availability.AVAILABLE -> "available ($code)"
        Availability.MISSING_DATA -> "missing data ($code)"
        Availability.NOT_SUPPORTED -> "not supported ($code)"
        // Only this state has no code to show.
        Availability.NOT_ASKED -> "not asked"
    }

    enum class Availability { AVAILABLE, MISSING_DATA, NOT_SUPPORTED, NOT_ASKED }

    companion object {
        // Language-availability codes a speech service reports.
        const val LANG_AVAILABLE = 0
        const val LANG_MISSING_DATA = -1
        const val LANG_NOT_SUPPORTED = -2
    }
}
