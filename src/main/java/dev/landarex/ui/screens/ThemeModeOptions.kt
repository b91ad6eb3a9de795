/*
 * Offers every theme mode in the shared segmented control, with labels and icons from
 * themeModeLabel and themeModeIcon, and hands each selection straight to the caller.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import dev.landarex.ui.components.SegmentedControl
import dev.landarex.ui.theme.ThemeMode

/** The theme-mode segments of the appearance card. */
@Composable
internal fun ThemeModeField(
    mode: ThemeMode,
    onMode: (ThemeMode) -> Unit,
) {
    SegmentedControl(
        options = ThemeMode.entries,
        selected = mode,
        label = themeModeLabel,
        onSelect = onMode,
        icon = themeModeIcon,
    )
}
