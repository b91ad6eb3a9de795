package dev.landarex.core.adbkeep

/**
 * A [PersistPortResult] with an optional detail, encoded as one line of text and decoded
 * back.
 */
data class PersistPortAnswer(val result: PersistPortResult, val detail: String? = null) {

    /** The answer in plain English, with the detail in parentheses when there is one. */
    fun describe(): String = result.word + detail?.let { " ($it)" }.orEmpty()

    /** The result name and the cleaned detail, joined by [SEP]. */
    fun encode(): String = result.name + SEP + (detail?.let { KeepFile.clean(it) } ?: "")

    companion object {
        /** Unit Separator (0x1F) between the fields. */
        private const val SEP = '\u001F'

        /** The inverse of [encode]; null for no line or a first field that is not a result name. */
        fun decode(line: String?): PersistPortAnswer? {
            // A null line stops here. A line with no separator gives one field, so the detail is
            // null.
            val fields = line?.split(SEP) ?: return null
            val result = PersistPortResult.of(fields.getOrNull(0)) ?: return null
            // Encode writes an empty field for a null detail, and an empty field decodes back to
            // null. Fields past the second are ignored.
            return PersistPortAnswer(result, fields.getOrNull(1)?.takeIf { it.isNotEmpty() })
        }
    }
}
