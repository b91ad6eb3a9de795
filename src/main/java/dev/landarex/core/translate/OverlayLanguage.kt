package dev.landarex.core.translate

/** The languages the translator overlay can render. */
enum class OverlayLanguage(val code: String) {
    RUSSIAN("ru"),
    ARMENIAN("hy");

    /**
     * Matching is exact and case-sensitive; null or unmatched codes yield RUSSIAN.
     */
    companion object {
        /** Resolves a [code], falling back to Russian for anything unknown. */
        fun ofCode(code: String?): OverlayLanguage =
            entries.firstOrNull { it.code == code } ?: RUSSIAN
    }
}
