package dev.landarex.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Shared heights for the app's primary controls. */
enum class ButtonSize(val height: Dp) {
    /**
     * Regular is 56 and Large 64.
     */
    Regular(56.dp),
    Large(64.dp),
}
