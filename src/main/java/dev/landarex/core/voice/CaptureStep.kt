package dev.landarex.core.voice

/** What a capture does after one step. */
sealed interface CaptureStep {
    /** Keep going. */
    data object Continue : CaptureStep

    /**
     * The capture ends with [end] after [elapsedMs].
     *
     * [segment] is null when there is none.
     */
    data class Stop(
        val end: CaptureEnd,
        val segment: String?,
        val elapsedMs: Long,
    ) : CaptureStep
}
