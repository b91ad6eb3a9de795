package dev.landarex.core.voice

/**
 * Cleans up recognizer output: drops blank and unknown tokens.
 */
internal object RecognizerText {
    fun words(raw: String): String = raw
        .split(' ', '\t', '\n')
        .filter { it.isNotBlank() && !isUnknown(it) }
        .joinToString(" ")

    /**
     * The trimmed transcript, or "" when it holds no real words.
     */
    fun transcript(raw: String): String = if (words(raw).isEmpty()) "" else raw.trim()

    /**
     * "[unk]", "<UNK>" and "unk" all match, because any mix of surrounding brackets is stripped.
     */
    fun isUnknown(token: String): Boolean =
        token.trim('[', ']', '<', '>').equals("unk", ignoreCase = true)
}
