package dev.landarex.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * As a data class, two statuses with equal text, color and dot compare equal.
 */
private data class TileStatus(val text: String, val color: Color, val dot: Boolean)
