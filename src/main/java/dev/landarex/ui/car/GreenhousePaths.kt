package dev.landarex.ui.car

import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Path

/**
 * The cabin shapes of the top-down car: the [windshield] and [backlight] paths plus
 * the roof and panorama rects.
 */
internal class GreenhousePaths(
    val windshield: Path,
    val roofRect: RoundRect,
    val panoRect: RoundRect,
    val backlight: Path,
)
