package dev.landarex.core.voice

/** The answer to "can this phrase be spoken with premade words-clips?". */
sealed interface ClipComposition {
    /**
     * Resource name of the top-level words id, or null when the phrase was not Say.Words.
     */
    val template: String?

    /** Every part of the phrase has a clip; [ids] are the clips in order. */
    data class Composed(val ids: List<String>, override val template: String?) : ClipComposition

    /** Some part of the phrase has no clip, so the phrase is not composed at all; [reason] says why. */
    data class NotComposed(val reason: String, override val template: String?) : ClipComposition
}
