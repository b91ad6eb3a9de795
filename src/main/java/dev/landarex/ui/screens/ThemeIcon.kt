package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

import dev.landarex.ui.theme.ThemeMode

/** Иконка режима темы для переключателя. */
internal val themeModeIcon: @Composable (ThemeMode) -> ImageVector = { themeIcon(it) }
