package dev.landarex.ui.components

import androidx.compose.ui.graphics.Color

/**
 * The two colours of a liquid fill: its [deep] colour and its [surface] colour.
 */
internal data class LiquidColours(
    val deep: Color,
    val surface: Color,
)
