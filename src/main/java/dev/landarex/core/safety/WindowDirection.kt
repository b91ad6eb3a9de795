package dev.landarex.core.safety

/**
 * Maps "how open" onto the firmware's scale for a set. Readings between closed and open fit
 * either scale, so they fall back to the assumed default.
 */
internal object WindowDirection {
    private const val FULL = 100.0

    /**
     * A learned scale wins. Otherwise a reading at either end picks the scale, and anything
     * else assumes [WindowScale.ZERO_IS_CLOSED].
     */
    fun choose(d: Double?, scale: WindowScale?): ScaleChoice = when {
        // A learned scale is used even when the current reading points to the other scale.
        scale != null -> ScaleChoice(scale, ScaleBasis.LEARNED)
        d == null -> ScaleChoice(WindowScale.ZERO_IS_CLOSED, ScaleBasis.ASSUMED)
        // Within one point of an end counts as that end: 99.2 picks HUNDRED_IS_CLOSED, 0.8 picks
        // ZERO_IS_CLOSED.
        d >= FULL - 1.0 -> ScaleChoice(WindowScale.HUNDRED_IS_CLOSED, ScaleBasis.CLOSED_READS_100)
        d <= 1.0 -> ScaleChoice(WindowScale.ZERO_IS_CLOSED, ScaleBasis.CLOSED_READS_0)
        else -> ScaleChoice(WindowScale.ZERO_IS_CLOSED, ScaleBasis.ASSUMED)
    }

    /** The value to write for an opening of [i] percent on [scale]. */
    fun target(i: Int, scale: WindowScale): Int =
        if (scale == WindowScale.HUNDRED_IS_CLOSED) FULL.toInt() - i else i
}
