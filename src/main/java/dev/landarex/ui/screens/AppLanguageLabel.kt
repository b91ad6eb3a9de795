/*
 * Adapts an app language into a composable label by resolving that language's string resource.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.landarex.ui.AppLanguage

internal object AppLanguageLabel : @Composable (AppLanguage) -> String {
    @Composable
    override fun invoke(language: AppLanguage): String = stringResource(language.label)
}
