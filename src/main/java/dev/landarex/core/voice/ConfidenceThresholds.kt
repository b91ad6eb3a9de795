package dev.landarex.core.voice

/**
 * Where recogniser similarity becomes a confidence band.
 */
data class ConfidenceThresholds(
    /** Similarity at or above which a score is HIGH. */
    val high: Double,

    /** Similarity at or above which a score is MEDIUM. Below this: LOW. */
    val medium: Double,
) {
    init {
        require(high in 0.0..1.0 && medium in 0.0..1.0) { "thresholds are similarities in 0..1" }
        // If medium exceeded high, a score would be HIGH before it could be MEDIUM, so band()
        // would never return MEDIUM.
        require(high >= medium) { "HIGH must be at least MEDIUM" }
    }

    companion object {
        /**
         * 0.72 and above is HIGH, 0.50 up to 0.72 is MEDIUM, and below 0.50 is LOW.
         */
        val DEFAULT = ConfidenceThresholds(high = 0.72, medium = 0.50)
    }
}
