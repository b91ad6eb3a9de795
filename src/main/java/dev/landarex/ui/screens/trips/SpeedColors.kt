package dev.landarex.ui.screens.trips

import androidx.compose.ui.graphics.Color

/**
 * Colours for the speed bands of a trip.
 */
data class SpeedColors(
    val idle: Color,
    val slow: Color,
    val mid: Color,
    val fast: Color,
) {
    /** The colour for a sample at [kmh]. */
    fun of(kmh: Double): Color = when {
        // Checks run lowest threshold first, so the constants must stay ascending; each bound is
        // exclusive, so exactly 3.0 is slow and 60.0 is fast.
        kmh < IDLE_KMH -> idle
        kmh < SLOW_KMH -> slow
        kmh < TOWN_KMH -> mid
        else -> fast
    }

    companion object {
        /** Below this speed a sample reads as idle. */
        const val IDLE_KMH = 3.0

        /** Below this speed a sample reads as slow. */
        const val SLOW_KMH = 20.0

        /** Below this speed a sample reads as mid; at or above it, fast. */
        const val TOWN_KMH = 60.0
    }
}
