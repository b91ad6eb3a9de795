package dev.landarex.ui.theme

import androidx.compose.ui.graphics.Color

object GlintInk {
    /**
     * Kept as the packed long Compose uses for Color; the getter returns it unwrapped.
     */
    val light: Color = Color.White
}
