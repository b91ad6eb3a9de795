package dev.landarex.core.hearing

/**
 * The nearest entry for an utterance, with its score. verb is the nearest
 * verb word, if any; feeling marks whether the match is a feeling rather than
 * a plain command.
 */
data class HeardMatch(
    val command: HeardCommand,
    val phrase: String,
    val score: Double,
    val verb: String?,
    val feeling: Boolean = false,
)
