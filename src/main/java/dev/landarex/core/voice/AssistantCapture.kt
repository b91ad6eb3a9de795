package dev.landarex.core.voice

/**
 * The captured value of each of the three assistant defaults.
 *
 * `null` on a field means the key was unset when it was captured; it is encoded as an empty field,
 * so an unset key never becomes a literal `null` string.
 */
data class AssistantCapture(
    val assistant: String?,
    val voiceInteractionService: String?,
    val voiceRecognitionService: String?,
) {
    /** Flattens to one string, in the key order of [AssistantDefault.KEYS]. */
    fun encode(): String =
        listOf(assistant, voiceInteractionService, voiceRecognitionService)
            .joinToString(separator = RECORD_SEPARATOR.toString()) { it.orEmpty() }

    companion object {
        /** Parses an [encode]d capture; null when absent or not made of exactly three fields. */
        fun decode(encoded: String?): AssistantCapture? {
            if (encoded == null) return null
            val fields = encoded.split(RECORD_SEPARATOR)
            if (fields.size != AssistantDefault.KEYS.size) return null
            fun at(index: Int) = fields[index].takeUnless { it.isEmpty() }
            return AssistantCapture(at(0), at(1), at(2))
        }

        private const val RECORD_SEPARATOR = '\u001E'
    }
}
