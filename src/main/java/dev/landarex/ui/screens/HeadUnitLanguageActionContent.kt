/*
 * Renders a settings row whose button opens the locale settings page and stores the result in an
 * opened state that the caller owns. Because that MutableState is passed in, the outcome outlives
 * recompositions of this content. Once the state holds a result, a note is drawn below the row.
 */
package dev.landarex.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.language.HeadUnitLanguage
import dev.landarex.platform.LocaleSettingsPage
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.theme.CarIcons

internal class HeadUnitLanguageActionContent(
    private val context: Context,
    private val openedState: MutableState<HeadUnitLanguage.Opened?>,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(sectionCard: ColumnScope) {
        val actionTitle = stringResource(R.string.s_hu_language_action)
        val subtitle = stringResource(R.string.s_hu_language_subtitle)
        val actionIcon = CarIcons.language
        val actionLabel = stringResource(R.string.s_hu_language_open)
        // Keyed only on the context, so the same click lambda is reused while the context stays
        // unchanged; it writes through the captured state holder.
        val openSettings = remember(context) {
            {
                openedState.value = LocaleSettingsPage.open(context)
            }
        }
        SettingActionRow(
            title = actionTitle,
            buttonLabel = actionLabel,
            onClick = openSettings,
            subtitle = subtitle,
            icon = actionIcon,
        )
        // Null means the page has not been opened yet, so no note is drawn.
        val opened = openedState.value
        if (opened != null) {
            SettingNote(text = stringResource(openedMessage(opened)))
        }
    }
}
