package dev.landarex.core.voice

/**
 * One rung of the ladder the planner declined, and why.
 *
 * [SpeechLadder] returns these instead of silently discarding them.
 */
data class Skipped(
    val candidate: OutputCandidate,
    val reason: SkipReason,
    val detail: String? = null,
) {
    /** The candidate followed by the reason and optional detail in parentheses. */
    fun render(): String {
        // With detail "x" this renders "candidate (reason: x)". With a null detail it renders
        // "candidate (reason)".
        val tail = if (detail == null) "" else ": $detail"
        return "${candidate.render()} (${reason.render()}$tail)"
    }
}
