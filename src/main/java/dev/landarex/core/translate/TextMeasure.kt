package dev.landarex.core.translate

/**
 * Answers how large rendered text is.
 */
interface TextMeasure {
    /** Advance width of [text] at [textSizePx] pixels of on-screen text. */
    fun width(text: String, textSizePx: Float): Float

    /**
     * The visible pixels of [text] at [textSizePx]: first-to-last glyph, from the
     * pen origin. Defaults to advance width.
     */
    fun inkSpan(text: String, textSizePx: Float): Pair<Float, Float> =
        0f to width(text, textSizePx)

    /**
     * Distance between two successive baselines of [textSizePx] text.
     */
    fun lineHeight(textSizePx: Float): Float

    /** Distance from a line's top edge down to its baseline, at [textSizePx]. */
    fun ascent(textSizePx: Float): Float
}
