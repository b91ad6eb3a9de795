package dev.landarex.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * The three things "selected" changes, together.
 *
 * They are one type rather than three parameters because every selected control needs all three.
 */
class SelectionStyle(
    val fill: Color,
    val rim: Color,
    val rimWidth: Dp,
    /** Contrast colour for any content drawn on [fill]. */
    val content: Color,
)
