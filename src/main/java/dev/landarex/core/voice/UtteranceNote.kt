package dev.landarex.core.voice

/**
 * What one [OutputPlan] actually did: every candidate tried, in order, and whether any of them
 * was actually HEARD.
 *
 * Hearing is decided by how an attempt ended, not by whether a string was submitted, so the
 * rendered line states what has happened rather than what was sent down a pipe.
 */
data class UtteranceNote(
    val plan: OutputPlan,
    val attempts: List<OutputAttempt>,
    /** Where the audio went, when known. */
    val route: AudioRouteNote? = null,
) {
    /** The kind of the last candidate whose attempt carried. TEXT_ONLY when none did. */
    val output: SpeechOutputKind
        get() = attempts.lastOrNull { it.end.carried }?.candidate?.kind
            ?: SpeechOutputKind.TEXT_ONLY

    /** True when some attempt carried speech to the user. */
    val spoken: Boolean get() = output != SpeechOutputKind.TEXT_ONLY

    fun render(): String = buildString {
        append(plan.language.tag)
        append(' ')
        // Attempts at candidates that speak; text-only candidates are not listed.
        val said = attempts.filter { it.candidate.kind != SpeechOutputKind.TEXT_ONLY }
        // "spoken" is an assertion about the car, so it is printed only when an attempt carried.
        if (spoken) {
            append("spoken: ")
            // Attempts that did not carry are listed too, so an ERROR before a DONE shows as the
            // fallback it was.
            append(said.joinToString(" then ") { it.render() })
            route?.let { append("; ").append(it.render()) }
        } else {
            // The route is not printed here, since nothing was heard through it.
            append("text only")
            // Say WHY, because a user reading "text only" should not have to guess.
            (said.map { it.render() } + plan.skipped.map { it.render() })
                .takeIf { it.isNotEmpty() }
                ?.let { append(", because ").append(it.joinToString("; ")) }
        }
    }
}
