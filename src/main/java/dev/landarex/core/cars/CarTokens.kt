package dev.landarex.core.cars

/**
 * Tokenisation for fuzzy car recognition.
 *
 * Text is cut into lower-case words; candidates are runs of consecutive words
 * joined together, and tokens are compared in their canonical (joined) form.
 */
object CarTokens {

    /** Longest run of words joined into one candidate. */
    const val MAX_WORDS = 3

    /** Bare model family words. */
    val FAMILY_WORDS = setOf("song", "seal", "sealion", "qin", "han", "yuan", "atto")

    /** All runs of 1..[MAX_WORDS] consecutive words of [value], each joined into one string. */
    fun candidates(value: String): Set<String> {
        val words = words(value)
        val out = mutableSetOf<String>()
        // "Seal U DM-i" gives words seal, u, dm, i and candidates seal, sealu, sealudm, u, udm,
        // udmi, dm, dmi, i; an empty or separator-only value gives none.
        for (start in words.indices) {
            val chunk = StringBuilder()
            for (len in 1..MAX_WORDS) {
                if (start + len - 1 > words.lastIndex) break
                chunk.append(words[start + len - 1])
                out.add(chunk.toString())
            }
        }
        return out
    }

    /** A token with its word breaks and separators removed, lower-cased. */
    fun canonical(token: String): String = words(token).joinToString("")

    /**
     * Breaks [value] into lower-case words: on non-alphanumerics, on letter↔digit
     * boundaries, and on lower→upper case changes ("isType1" → is, type, 1).
     */
    fun words(value: String): List<String> {
        val words = mutableListOf<String>()
        val word = StringBuilder()
        var previous: Char? = null
        for (c in value) {
            if (!c.isLetterOrDigit()) {
                if (word.isNotEmpty()) {
                    words.add(word.toString())
                    word.setLength(0)
                }
                previous = null
                continue
            }
            // Upper-to-lower never splits, so "DMi" stays one word "dmi"; across a separator
            // previous is null, so no boundary test applies.
            if (previous != null && (
                    previous.isDigit() != c.isDigit() ||
                        (previous.isLowerCase() && c.isUpperCase())
                    )
            ) {
                if (word.isNotEmpty()) {
                    words.add(word.toString())
                    word.setLength(0)
                }
            }
            word.append(c.lowercaseChar())
            // Stores the original character, not the lower-cased copy, so the next lower-to-upper
            // test still sees its case.
            previous = c
        }
        if (word.isNotEmpty()) words.add(word.toString())
        return words
    }
}
