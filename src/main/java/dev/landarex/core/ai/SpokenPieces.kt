package dev.landarex.core.ai

/**
 * Splits an assistant reply into speakable pieces of up to [MAX_CHARS] characters where possible.
 * Cuts fall at sentence ends, then after clause punctuation, then between words, but never at a
 * space that sits between two digits.
 */
object SpokenPieces {

    const val MAX_CHARS = 50

    // A space after a comma, Armenian comma, semicolon or colon; time colons stay intact.
    private val AFTER_A_CLAUSE = Regex("(?<=[,\u055d;:]) ")
    /**
     * Matches a space unless digits sit on both sides, so "12 500" never splits.
     */
    private val BETWEEN_WORDS = Regex("(?<!\\d) | (?!\\d)")

    private fun clauses(s: String): List<String> =
        if (s.length <= MAX_CHARS) listOf(s)
        else s.split(AFTER_A_CLAUSE).flatMap { c ->
            if (c.length <= MAX_CHARS) listOf(c) else c.split(BETWEEN_WORDS).joined()
        }

    /**
     * Greedily packs consecutive pieces, joined by a space, into pieces of at most [MAX_CHARS]
     * characters.
     */
    private fun List<String>.joined(): List<String> {
        val out = mutableListOf<String>()
        for (p in this) {
            val candidate = out.lastOrNull()?.let { "$it $p" }
            // A piece longer than MAX_CHARS, such as an unbroken number, stays whole on its own.
            if (candidate != null && candidate.length <= MAX_CHARS) out[out.lastIndex] = candidate
            else out += p
        }
        return out
    }

    /**
     * Splits [piece] once at the word boundary nearest its middle, or returns it whole if it has
     * none.
     */
    fun halves(piece: String): List<String> {
        val mid = piece.length / 2
        val cut = BETWEEN_WORDS.findAll(piece).map { it.range.first }.minByOrNull { kotlin.math.abs(it - mid) }
            ?: return listOf(piece)
        // The space itself is dropped: "ab cd ef" (mid 4, spaces at 2 and 5) cuts at 5 into "ab
        // cd" and "ef".
        return listOf(piece.substring(0, cut), piece.substring(cut + 1))
    }

    fun of(text: String): List<String> {
        if (text.isBlank()) return emptyList()
        if (text.length <= MAX_CHARS) return listOf(text)
        val out = mutableListOf<String>()
        for (sentence in ReplyText.sentences(text)) out += clauses(sentence)
        // Short sentences and clauses are packed back together up to MAX_CHARS.
        return out.joined()
    }
}
