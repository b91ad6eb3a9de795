package dev.landarex.translate

import dev.landarex.core.translate.OverlayLabelLayout

/** One label as the overlay draws it: its laid-out translation over a backing, in an ink. */
internal data class DrawnLabel(
    val english: String,
    val layout: OverlayLabelLayout,
    val background: Int,
    val ink: Int,
)
