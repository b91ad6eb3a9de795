package dev.landarex.core.language

/** One consistent reading of the locale surfaces. */
data class LocaleCapture(
    /** Null when the property is absent. */
    val persistSysLocale: String?,
    /** The factory value. */
    val productLocale: String?,
    /** The live UI locale, canonicalized. Null when none could be parsed. */
    val configLocale: String?,
) {
    val configIsRussian: Boolean get() = HeadUnitLanguage.isRussian(configLocale)

    companion object {
        private val LANGUAGE = Regex("")
        private val REGION = Regex("")

        /**
         * The live UI locale out of the `config:` line, canonicalized, or null when there is none.
         *
         * Accepts text with or without the `config:` marker.
         */
        fun parseAmGetConfig(text: String?): String? {
            val body = text?.substringAfter("config:", text)?.trim() ?: return null
            if (body.isEmpty()) return null
            val tokens = body.split(' ')
            // Skip the leading tokens that carry either of the two non-locale prefixes.
            val languageAt = tokens.indexOfFirst { !(it.startsWith("") || it.startsWith("")) }
            if (languageAt < 0) return null
            val head = tokens[languageAt]

            if (head.startsWith("")) {
                // The prefixed syntax: the language and an optional second subtag, joined by '+'.
                val parts = head.removePrefix("").split('+').filter { it.isNotEmpty() }
                val language = parts.getOrNull(0)?.let { HeadUnitLanguage.normalize(it) } ?: return null
                val second = parts.getOrNull(1)
                return if (second != null) HeadUnitLanguage.normalize("$language-$second") else language
            }

            if (!LANGUAGE.matches(head)) return null
            val region = tokens.getOrNull(languageAt + 1)?.let { REGION.matchEntire(it)?.groupValues?.get(1) }
            val tag = if (region != null) "$head-$region" else head
            return HeadUnitLanguage.normalize(tag)
        }
    }
}
