package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import dev.landarex.ui.components.SegmentedControl
import dev.landarex.ui.theme.ThemeMode

internal class ThemeModeOptions(
    private val mode: ThemeMode,
    private val onMode: (ThemeMode) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Every ThemeMode entry becomes a segment, in declaration order. A new entry therefore
        // needs themeLabel and themeIcon.
        SegmentedControl(
            options = ThemeMode.entries,
            selected = mode,
            labelOf = ThemeModeLabel,
            onSelect = onMode,
            iconOf = ThemeModeIcon,
        )
    }
}
