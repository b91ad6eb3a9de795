package dev.landarex.ui.components

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope

/**
 * Placement lambda shared by the controls and setting parts; [kind] selects which body runs.
 */
internal class PlacementLambda(private val value: Int, private val kind: Int, private val placeable: Placeable) :
    Function1<PlacementScope, Any?> {
    override fun invoke(p1: PlacementScope): Any? {
        // Any kind other than 0 runs the setting-part body, so an unknown kind never fails and
        // silently falls through.
        return when (kind) {
            0 -> `controlsPlacement$lambda$10`(placeable, value, p1)
            else -> `controlsPlacement$lambda$14`(placeable, value, p1)
        }
    }
}
