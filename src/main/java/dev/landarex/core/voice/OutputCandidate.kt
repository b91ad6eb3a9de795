package dev.landarex.core.voice

/**
 * One rung of the speech ladder: the kind of output and, for a platform engine, the engine's
 * package.
 */
data class OutputCandidate(
    val kind: SpeechOutputKind,
    /** The platform engine's package; null for every other kind. */
    val engine: String? = null,
) {
    /** The kind in words, with the engine after it: "platform engine com.example.tts". */
    fun render(): String {
        val name = kind.name.lowercase().replace('_', ' ')
        return if (engine == null) name else "$name $engine"
    }
}
