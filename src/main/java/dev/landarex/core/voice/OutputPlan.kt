package dev.landarex.core.voice

/**
 * A planned output for one line: the voice we would use and every rung we walked
 * past on the way.
 */
public data class OutputPlan(
    /** The language the line resolved to. */
    val language: SpeechLanguage,
    /** Walk order: [chosen] first; the ladder always ends in text only. */
    val candidates: List<OutputCandidate>,
    /** The rungs passed over on the way down. */
    val skipped: List<Skipped>,
) {
    init {
        // An empty list fails this check too, since lastOrNull gives null, so chosen can call
        // first() without throwing.
        require(candidates.lastOrNull()?.kind == SpeechOutputKind.TEXT_ONLY) {
            "the ladder always ends in text only"
        }
    }

    /** The voice the line resolves to - the first candidate. */
    public val chosen: OutputCandidate get() = candidates.first()

    public fun render(): String = buildString {
        append(language.tag).append(" -> ").append(chosen.render())
        // With nothing skipped, the line ends at the chosen voice with no dangling label.
        if (skipped.isNotEmpty()) {
            append(", passed over: ")
            append(skipped.joinToString(", ") { it.render() })
        }
    }
}
