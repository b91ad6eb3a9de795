package dev.landarex.core.translate

/**
 * One line that was drawn, and where.
 *
 * [text] is what was laid out, [x] its horizontal position and [baseline] the
 * baseline it was drawn on.
 */
data class PlacedLine(
    val text: String,
    val x: Float,
    val baseline: Float,
)
