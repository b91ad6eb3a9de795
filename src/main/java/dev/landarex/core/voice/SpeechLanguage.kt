package dev.landarex.core.voice

/**
 * The languages an alert can be announced in.
 *
 * Armenian is in the enum, but [spokenThisRound] is `false` for it.
 *
 * @property tag the BCP-47 tag.
 * @property wire the two-letter code before the tag's `-`.
 */
enum class SpeechLanguage(val tag: String) {
    /**
     * wire takes the part of the tag before '-', so "ru-RU" gives "ru". A tag with no '-' yields
     * the whole tag. The codes must stay in step with ofWire.
     */
    RUSSIAN("ru-RU"),
    ENGLISH("en-US"),
    /**
     * ARMENIAN still round-trips through ofWire("hy"), but it is absent from SURVEYED and gets no
     * platform engine rung.
     */
    ARMENIAN("hy-AM");

    /** Armenian is not spoken this round. */
    val spokenThisRound: Boolean get() = this != ARMENIAN

    /** The wire/preference code: `ru`, `en`, `hy`. */
    val wire: String get() = tag.substringBefore('-', tag)

    companion object {
        /** The languages covered by the engine survey. */
        val SURVEYED: List<SpeechLanguage> = listOf(RUSSIAN, ENGLISH)

        /**
         * Map a wire/preference code back to a language.
         *
         * Unknown codes are `null`, not a fallback: the caller decides what
         * a strange value means.
         */
        fun ofWire(code: String?): SpeechLanguage? = when (code) {
            "ru" -> RUSSIAN
            "en" -> ENGLISH
            "hy" -> ARMENIAN
            else -> null
        }
    }
}
