package dev.landarex.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Shared rounded-corner shapes whose radius grows with element size: chip 12, input 14, button 16,
 * card 20, sheet 28.
 */
object CarShapes {
    // Radii are in dp, and each shape uses the same radius on all four corners.
    val chip: RoundedCornerShape = RoundedCornerShape(12.dp)
    val input: RoundedCornerShape = RoundedCornerShape(14.dp)
    val button: RoundedCornerShape = RoundedCornerShape(16.dp)
    val card: RoundedCornerShape = RoundedCornerShape(20.dp)
    val sheet: RoundedCornerShape = RoundedCornerShape(28.dp)
}
