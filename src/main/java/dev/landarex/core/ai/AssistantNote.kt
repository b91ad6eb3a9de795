package dev.landarex.core.ai

import dev.landarex.core.voice.SpeechOutputKind

/** What one listened utterance came to. */
data class AssistantNote(
    val path: AssistantPath,
    /** Why the deterministic fallback was used, when it was. */
    val fallback: AssistantFallback? = null,
    /** The engine that heard it. */
    val recogniser: String? = null,
    /** How long the recognition took. */
    val decodeMs: Long? = null,
    /** The recognised text. */
    val heard: String? = null,
    /** The brain that answered. */
    val brain: String? = null,
    val rulesVersion: String? = null,
    val stats: BrainStats? = null,
    /** Each tool outcome. */
    val tools: List<ToolNote> = emptyList(),
    /** What the turn ended as. */
    val form: OutputForm? = null,
    /** The voice that read it, when one did. */
    val voice: SpeechOutputKind? = null,
    /** A suggestion was dropped because it was declined this session. */
    val suggestionDropped: Boolean = false,
    /** A completed car action. */
    val action: String? = null,
    /** When the turn failed, one short line. */
    val failure: String? = null,
    /** A premium engine failed, one short line. */
    val premiumFailed: String? = null,
) {
    /** The one-line summary, segments joined by `;`. */
    fun render(): String =
        buildString {
            // Every path other than ASSISTANT prints as fallback.
            append(if (path == AssistantPath.ASSISTANT) "assistant" else "fallback")
            fallback?.let { append(" (").append(it.code).append(')') }
            recogniser?.let {
                append("; rec ").append(it)
                // Decode time is printed only when a recogniser is named.
                decodeMs?.let { ms -> append(' ').append(ms).append(" ms") }
            }
            heard?.let {
                // Double quotes become single ones so the text cannot close its own quotes, and
                // newlines become spaces to keep one line; the cut to 160 comes after, so it
                // counts replaced characters.
                append(" \"").append(it.replace('"', '\'').replace('\n', ' ').take(MAX_HEARD)).append('"')
            }
            premiumFailed?.let {
                append("; premium failed ").append(it.replace('\n', ' ').take(MAX_FAILURE))
            }
            brain?.let {
                append("; brain ").append(it)
                // Rules version and stats are printed only inside a brain segment; without a brain
                // they are dropped.
                rulesVersion?.let { version -> append(" rules ").append(version) }
                stats?.let { turn ->
                    append(" in ").append(turn.tokensIn)
                    append(" out ").append(turn.tokensOut)
                    append(" first ").append(turn.firstOutputMs).append(" ms")
                    append(" total ").append(turn.totalMs).append(" ms")
                }
            }
            if (tools.isNotEmpty()) {
                append("; tools ").append(tools.joinToString(", ") { it.render() })
            }
            if (form != null) append("; form ").append(form.name.lowercase())
            if (suggestionDropped) append("; suggestion dropped (declined this session)")
            action?.let { append("; action ").append(it) }
            // Underscores become spaces, so the voice reads as words.
            if (voice != null) append("; voice ").append(voice.name.lowercase().replace('_', ' '))
            // Like the premium failure, flattened to one line and cut at 200 characters.
            failure?.let { append("; failed ").append(it.replace('\n', ' ').take(MAX_FAILURE)) }
        }

    private companion object {
        const val MAX_HEARD = 160
        const val MAX_FAILURE = 200
    }
}
