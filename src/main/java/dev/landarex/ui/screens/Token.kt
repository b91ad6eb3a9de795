package dev.landarex.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector
import dev.landarex.core.present.VehicleCard

/**
 * A plain class, not a data class: two tokens are equal only when they are the same instance.
 */
private class Token(
    val icon: ImageVector,
    val label: String,
    val card: VehicleCard,
)
