package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import dev.landarex.ui.theme.ThemeMode

/**
 * Gives SegmentedControl the icon for each ThemeMode segment.
 */
internal object ThemeModeIcon : @Composable (ThemeMode) -> ImageVector {
    @Composable
    override fun invoke(mode: ThemeMode): ImageVector = mode.themeIcon()
}
