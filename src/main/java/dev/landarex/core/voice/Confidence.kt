package dev.landarex.core.voice

/** Maps a recogniser similarity onto three confidence bands. */
object Confidence {
    fun band(
        score: Double,
        thresholds: ConfidenceThresholds = ConfidenceThresholds.DEFAULT,
    ): ConfidenceBand = when {
        // HIGH is tested first; since high is at least medium, testing medium first would never
        // return HIGH.
        score >= thresholds.high -> ConfidenceBand.HIGH
        score >= thresholds.medium -> ConfidenceBand.MEDIUM
        else -> ConfidenceBand.LOW
    }

    /**
     * A MEDIUM band needs the full question repeated instead of a bare Yes.
     */
    fun needsExtraConfirmation(voiceClass: VoiceClass, band: ConfidenceBand): Boolean =
        band == ConfidenceBand.MEDIUM
}
