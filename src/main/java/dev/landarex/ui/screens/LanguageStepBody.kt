/*
 * Renders the onboarding language step: a row of three language tiles, then a panel that pairs a
 * theme title and hint with a segmented theme-mode control. Tapping a tile hands the language to
 * chooseLanguage, which stores it in prefs and recreates the hosting activity only when it differs
 * from the rendered tag. Theme changes are not stored here; they go out through onThemeMode.
 */
package dev.landarex.ui.screens

import android.app.Activity
import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import dev.landarex.R
import dev.landarex.ui.AppLanguage
import dev.landarex.ui.LanguagePrefs
import dev.landarex.ui.components.SegmentedControl
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.ThemeMode

/** Interface language (Armenian / Russian / English) plus the Appearance mode. */
@Composable
internal fun ColumnScope.LanguageStepBody(
    shown: AppLanguage,
    short: Boolean,
    prefs: LanguagePrefs,
    rendered: String,
    context: Context,
    themeMode: ThemeMode,
    onThemeMode: (ThemeMode) -> Unit,
) {
    // Each tile gets weight 1f, so the three tiles split the row width evenly after the gutters.
    Row(
        horizontalArrangement = Arrangement.spacedBy(Space.gutter),
        verticalAlignment = Alignment.Top,
    ) {
        // This list sets the left-to-right tile order, and a tile is selected only when its
        // language equals shown, so if shown is none of these three, no tile is highlighted.
        listOf(AppLanguage.ARMENIAN, AppLanguage.RUSSIAN, AppLanguage.ENGLISH).forEach { lang ->
            LanguageTile(
                name = stringResource(lang.label),
                greeting = stringResource(greetingOf(lang)),
                selected = lang == shown,
                tall = !short,
                onClick = { chooseLanguage(prefs, lang, rendered, context) },
                modifier = Modifier.weight(1f),
            )
        }
    }

    Spacer(Modifier.height(Space.section))

    Panel(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                PanelTitle(stringResource(R.string.s_settings_theme))
                Spacer(Modifier.height(Space.hair))
                Text(
                    stringResource(R.string.s_onboard_appearance_hint),
                    style = LocalCarType.current.label.copy(fontWeight = FontWeight.Normal),
                    color = LocalCarColors.current.textSecondary,
                )
            }
            Spacer(Modifier.width(Space.gutter))
            // With weights 1f for the text column and 1.25f here, the control takes 1.25/2.25,
            // about 56%, of the width left after the gutter spacer.
            SegmentedControl(
                options = ThemeMode.entries,
                selected = themeMode,
                label = { m -> stringResource(themeLabel(m)) },
                onSelect = onThemeMode,
                modifier = Modifier.weight(1.25f),
            )
        }
    }
}

/** Persists the chosen app language and applies it with an activity recreate. */
private fun chooseLanguage(prefs: LanguagePrefs, lang: AppLanguage, rendered: String, context: Context) {
    // The choice is saved before the check, so it persists even without a recreate; if context is
    // not an Activity, the safe cast yields null and nothing is recreated.
    prefs.choice = lang
    // Only a language other than the one currently rendered needs a recreate.
    if (lang.tag != rendered) {
        (context as? Activity)?.recreate()
    }
}
