package dev.landarex.ui.theme

import androidx.compose.ui.unit.Dp

/** Spacing by step number on the [Space] ladder (step 1 is hair). */
object Metric {
    /** Step 2: [Space.tight]. */
    val space2: Dp = Space.tight
}
