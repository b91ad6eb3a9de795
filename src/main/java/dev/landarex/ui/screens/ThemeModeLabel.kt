package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.landarex.ui.theme.ThemeMode

/**
 * Resolves each segment's label inside composition, through stringResource.
 */
internal object ThemeModeLabel : @Composable (ThemeMode) -> String {
    @Composable
    override fun invoke(mode: ThemeMode): String = stringResource(mode.themeLabel())
}
