/*
 * Draws the widget settings card from one WidgetUi snapshot. Values come only from ui, while taps
 * either call FeaturesViewModel methods or set the caller-owned picking flag, so this composable
 * keeps no state of its own.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.components.ActionStyle
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.components.SettingDivider
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.ValueRow
import dev.landarex.ui.theme.CarIcons
import dev.landarex.widget.WidgetUi

/**
 * The body of the widget card: overlay permission row (only while the permission is
 * missing), usage note, hide-in-apps row and opacity slider. Tapping the hide-in-apps row
 * switches [picking] on to open the app picker.
 */
@Composable
internal fun ColumnScope.WidgetCardContent(
    ui: WidgetUi,
    features: FeaturesViewModel,
    picking: MutableState<Boolean>,
) {
    // Once overlayGranted is true, both the permission row and its divider drop out, and the card
    // starts at the note.
    if (!ui.overlayGranted) {
        val title = stringResource(dev.landarex.R.string.s_widget_permission_missing)
        val body = stringResource(dev.landarex.R.string.s_widget_permission_body)
        // remember(features) keeps one method reference until the view model instance changes, so
        // recomposition doesn't hand the row a new callback.
        SettingActionRow(
            title = title,
            buttonText = stringResource(dev.landarex.R.string.s_widget_permission_grant),
            onClick = remember(features) { features::grantWidgetPermission },
            description = body,
            icon = CarIcons.overlay,
            style = ActionStyle.PRIMARY,
        )
        SettingDivider()
    }

    SettingNote(stringResource(dev.landarex.R.string.s_widget_how))

    // An empty set shows the "none" string; otherwise size is passed as both plural quantity and
    // format argument, so 3 hidden apps gives the plural form formatted with 3.
    ValueRow(
        title = stringResource(dev.landarex.R.string.s_widget_hide_apps),
        description = stringResource(dev.landarex.R.string.s_widget_hide_apps_note),
        icon = CarIcons.hideInApps,
        value = if (ui.hiddenApps.isEmpty()) stringResource(dev.landarex.R.string.s_widget_hide_apps_none)
        else pluralStringResource(dev.landarex.R.plurals.q_widget_hidden_apps, ui.hiddenApps.size, ui.hiddenApps.size),
        onClick = remember(picking) { { picking.value = true } },
    )
    SettingDivider()

    // With ui.enabled false the slider still shows the stored opacity but is disabled.
    OpacitySlider(ui.opacity, enabled = ui.enabled, onChange = remember(features) { features::setWidgetOpacity })
}
