package dev.landarex.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing scale in dp from hair 4 to page 40. It steps by 4 up to section 24, then by 8.
 */
object Space {
    // Values are dp, and each property returns the bare Dp.
    val hair: Dp = 4.dp
    val tight: Dp = 8.dp
    val snug: Dp = 12.dp
    val gap: Dp = 16.dp
    val gutter: Dp = 20.dp
    val section: Dp = 24.dp
    val wide: Dp = 32.dp
    val page: Dp = 40.dp
}
