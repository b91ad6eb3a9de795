package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import dev.landarex.ui.theme.ThemeMode

/** Подпись режима темы для переключателя. */
internal val themeModeLabel: @Composable (ThemeMode) -> String = { stringResource(themeLabel(it)) }
