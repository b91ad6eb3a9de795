package dev.landarex.core.voice

/**
 * One [OutputCandidate] tried for a line, and how the attempt ended.
 */
data class OutputAttempt(
    val candidate: OutputCandidate,
    val end: UtteranceEnd,
    /** The voice or clip set the candidate spoke with, when known. */
    val candidateId: String? = null,
    /** When playback started, on the monotonic clock; null when it never did. */
    val startedMonotonicMs: Long? = null,
    /** When playback ended, on the monotonic clock. */
    val completedMonotonicMs: Long? = null,
    /** The engine's or device's own error code, when it gave one. */
    val deviceErrorCode: Int? = null,
    val detail: String? = null,
) {
    /** "platform engine x (voice y): done, 1200 ms", with the error code and detail when present. */
    fun render(): String = buildString {
        append(candidate.render())
        candidateId?.let { append(" (").append(it).append(')') }
        append(": ").append(end.render())
        if (startedMonotonicMs != null && completedMonotonicMs != null) {
            append(", ").append(completedMonotonicMs - startedMonotonicMs).append(" ms")
        }
        deviceErrorCode?.let { append(", error ").append(it) }
        detail?.let { append(", ").append(it) }
    }
}
