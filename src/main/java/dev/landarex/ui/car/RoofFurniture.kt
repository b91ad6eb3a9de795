package dev.landarex.ui.car

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path

/**
 * The roof furniture of the top-down car. Each optional piece is `null` when the
 * shape has none.
 */
internal class RoofFurniture(
    val rails: List<Rect>,   // roof rail bands (empty = no rails)
    val sharkFin: Path?,     // shark-fin antenna; null when absent
    val spoiler: Rect?,      // rear spoiler; null when absent
)
