package dev.landarex.core.hearing

/**
 * The model's token inventory, mapping every token id back to a piece of text.
 *
 * One line per id, exactly `token<space>decimal-id` over ids 0..size-1 in
 * order, whose final line carries the blank token `<blk>`.
 */
class HyVocabulary private constructor(
    private val tokens: Array<String>,
) {
    /** The blank token id: `<blk>` is the last line, so its id is the last one. */
    val blank: Int get() = tokens.size - 1

    val size: Int get() = tokens.size

    /**
     * Joins kept token ids into text. `<unk>` and the blank are dropped,
     * as are ids outside the vocabulary.
     */
    fun text(ids: IntArray): String {
        val sb = StringBuilder()
        for (id in ids) {
            // Negative or too-large ids give null here and are skipped.
            val token = tokens.getOrNull(id) ?: continue
            if (token == UNKNOWN || id == blank) continue
            sb.append(token)
        }
        // Each U+2581 becomes a space and trim drops the ends, e.g. tokens "▁hi" and "▁there" join
        // to "▁hi▁there" and come back as "hi there".
        return sb.toString().replace(SPACE, ' ').trim()
    }

    companion object {
        private const val BLANK = "<blk>"
        private const val UNKNOWN = "<unk>"
        private const val SPACE = '\u2581'

        /**
         * Parses a token list, or null for anything whose shape does not
         * match the format above.
         */
        fun parse(text: String): HyVocabulary? {
            // Blank lines are dropped before ids are counted, so a trailing newline or an empty
            // line does not shift the ids.
            val lines = text.lines().filter { it.isNotBlank() }
            if (lines.isEmpty()) return null
            val tokens = Array(lines.size) { "" }
            for (i in lines.indices) {
                // The last space splits, so a token may itself contain spaces. A line with no
                // space, or one that starts with its only space, is rejected.
                val sep = lines[i].lastIndexOf(' ')
                if (sep <= 0) return null
                tokens[i] = lines[i].substring(0, sep)
                // Ids must ascend 0,1,2,... exactly as enumerated.
                lines[i].substring(sep + 1).toIntOrNull()?.let {
                    if (it != i) return null
                } ?: return null
            }
            val vocabulary = HyVocabulary(tokens)
            // Only a list ending in `<blk>` is accepted, which is what makes [blank] equal to size
            // - 1.
            return vocabulary.takeIf { tokens.last() == BLANK }
        }
    }
}
