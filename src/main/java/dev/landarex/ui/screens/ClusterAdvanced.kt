/*
 * Builds a collapsible settings card that reads cluster state from the view model and sends every
 * change back through it. The screen state comes from the clusterUi flow, and the card's open or
 * closed flag is kept locally. Each toggle shows one flag from ui.settings and, when flipped,
 * gives updateSettings a function that copies the settings with only that field changed. The
 * factory action calls restoreFactoryState straight from the button.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.components.ActionStyle
import dev.landarex.ui.components.FeatureCard
import dev.landarex.ui.components.HelpRow
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.components.SettingDivider
import dev.landarex.ui.components.SettingSubhead
import dev.landarex.ui.components.ToggleRow
import dev.landarex.ui.theme.CarIcons

/**
 * Advanced cluster controls: the display signal guesses and the factory
 * state restore action.
 */
@Composable
fun ClusterAdvancedCard(
    features: FeaturesViewModel,
    modifier: Modifier = Modifier,
) {
    // Collection is lifecycle-aware, so updates pause while the screen is below the STARTED state,
    // and each new value recomposes the card.
    val ui by features.clusterUi.collectAsStateWithLifecycle()
    // rememberSaveable keeps the expanded flag through configuration changes such as rotation; the
    // card starts collapsed.
    var open by rememberSaveable { mutableStateOf(false) }
    val st = ui.settings

    FeatureCard(
        title = stringResource(R.string.s_display_cluster_advanced),
        description = stringResource(R.string.s_display_cluster_advanced_desc),
        icon = CarIcons.displayGuess,
        expanded = open, onExpandedChange = { open = it }, modifier = modifier,
    ) {
        // ── Signal guesses ────────────────────────────────────────────────
        SettingSubhead(stringResource(R.string.s_display_guesses))
        // The handler gives updateSettings a transform instead of a finished settings object, so
        // only acceptWeakMarker changes on whatever settings the transform is applied to.
        ToggleRow(
            title = stringResource(R.string.s_cluster_guess_name),
            description = stringResource(R.string.s_cluster_guess_name_note),
            icon = CarIcons.displayGuess,
            checked = st.acceptWeakMarker,
            onCheckedChange = { v -> features.updateSettings { it.copy(acceptWeakMarker = v) } },
        )
        SettingDivider()
        // Uses the same copy-transform pattern as the row above, here changing only
        // acceptFallbackDisplayId.
        ToggleRow(
            title = stringResource(R.string.s_cluster_guess_id),
            description = stringResource(R.string.s_cluster_guess_id_note),
            icon = CarIcons.displayNumber,
            checked = st.acceptFallbackDisplayId,
            onCheckedChange = { v -> features.updateSettings { it.copy(acceptFallbackDisplayId = v) } },
        )
        HelpRow(
            title = stringResource(R.string.s_display_guesses_help),
            text = stringResource(R.string.s_cluster_guesses_note),
        )

        // ── Factory ───────────────────────────────────────────────────────
        SettingDivider(indentWithIcons = false)
        // The method reference makes restoreFactoryState the click handler with no confirmation
        // step in this screen; while ui.busy is true the button cannot be pressed.
        SettingActionRow(
            title = stringResource(R.string.s_cluster_factory_section),
            buttonText = stringResource(R.string.s_cluster_factory_button),
            onClick = features::restoreFactoryState,
            description = stringResource(R.string.s_display_factory_short),
            icon = CarIcons.factoryReset,
            enabled = !ui.busy,
            style = ActionStyle.GHOST,
        )
    }
}
