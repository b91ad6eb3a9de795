package dev.landarex.core.voice

/**
 * The wake listener's decision about one audio window.
 */
sealed interface WakeDecision {
    /** Open a voice session. */
    data class Wake(val confidence: Double) : WakeDecision

    /** The wake word was heard, but not as plainly as the bar asks. Worth writing down. */
    data class NearWake(
        val confidence: Double,
        val reason: NearWakeReason,
        val bar: Double,
    ) : WakeDecision

    /**
     * Neither a wake nor a near wake, so nothing is carried with it.
     */
    data object None : WakeDecision
}
