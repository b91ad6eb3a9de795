package dev.landarex.core.translate

/**
 * Geometry and text for one label of the translator overlay.
 */
data class OverlayLabelSpec(
    val bounds: PxRect,
    val container: PxRect,
    /** Source text of the label. */
    val english: String,
    val russian: String,
    /** Text size in px, or null when unknown. */
    val textSizePx: Float? = null,
    val ink: PxRect? = null,
    val room: PxRect? = null,
    val inkLines: Int = 1,
    /** Line pitch in px, or null when unknown. */
    val linePitch: Int? = null,
    /** Shorter alternative text, if any. */
    val short: String? = null,
    val plain: PxRect? = null,
    val face: TextMeasure? = null,
)
