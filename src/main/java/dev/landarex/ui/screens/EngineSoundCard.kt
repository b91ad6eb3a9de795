/*
 * Renders the expandable settings card for the engine sound feature. It reads all values from the
 * given EngineSoundUi and sends every change back through a FeaturesViewModel setter, so it holds
 * no state of its own. The card's description follows ui.status, and the PLAYING text is built
 * from the selected pack's name and the level shown as a percentage. Inside the card, the toggles,
 * the pack list and the level slider each call their own model setter. Only the slider keeps
 * temporary local state, and it saves that value when a drag ends.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.engine.EnginePackReader
import dev.landarex.core.engine.EngineSoundRules
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.sound.EngineSoundUi
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.components.ActionStyle
import dev.landarex.ui.components.FeatureCard
import dev.landarex.ui.components.SelectableRow
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.components.SettingDivider
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.SettingSlider
import dev.landarex.ui.components.SettingSubhead
import dev.landarex.ui.components.ToggleRow
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors

/**
 * The caller owns expanded and receives changes through onExpandedChange. overlayGranted only
 * decides whether the permission row is shown.
 */
@Composable
fun EngineSoundCard(
    ui: EngineSoundUi,
    features: FeaturesViewModel,
    overlayGranted: Boolean,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
) {
    val c = LocalCarColors.current
    val say = rememberSayer()
    val s = ui.settings
    // The level is stored as a fraction and scaled by PERCENT for display, so 0.45 becomes 45.0
    // with the percent unit.
    val pct = say.of(Say.Amount((s.level * PERCENT).toDouble(), Measure.PERCENT))

    // This when is used as a value and has no else branch, so it must list every Status.
    val statusText = when (ui.status) {
        EngineSoundRules.Status.OFF -> stringResource(R.string.s_sound_desc)
        EngineSoundRules.Status.WAITING_FOR_CAR -> stringResource(R.string.s_sound_status_waiting)
        EngineSoundRules.Status.NO_FAST_READS -> stringResource(R.string.s_sound_status_no_reads)
        EngineSoundRules.Status.FAILED -> stringResource(R.string.s_sound_status_failed)
        EngineSoundRules.Status.PLAYING ->
            stringResource(R.string.s_sound_status_on, stringResource(engineName(s.packId)), pct)
    }

    FeatureCard(
        title = stringResource(R.string.s_sound_title),
        description = statusText,
        icon = CarIcons.speaking,
        expanded = expanded,
        onExpandedChange = onExpandedChange,
        live = ui.status == EngineSoundRules.Status.PLAYING,
        descriptionColor = c.warning.takeIf {
            // takeIf gives null for any other status, which leaves the description color unset.
            // Only FAILED and NO_FAST_READS get the warning color.
            ui.status == EngineSoundRules.Status.FAILED || ui.status == EngineSoundRules.Status.NO_FAST_READS
        },
        enabled = s.enabled,
        onEnabledChange = features::setEngineSoundEnabled,
    ) {
        SettingNote(stringResource(R.string.s_sound_how))
        ToggleRow(
            title = stringResource(R.string.s_sound_pops),
            checked = s.pops,
            onCheckedChange = features::setEngineSoundPops,
            description = stringResource(R.string.s_sound_pops_note),
            icon = CarIcons.heat,
        )
        SettingDivider()
        ToggleRow(
            title = stringResource(R.string.s_sound_floating),
            checked = s.floatingSwitch,
            onCheckedChange = features::setEngineSoundFloatingSwitch,
            description = stringResource(R.string.s_sound_floating_note),
            icon = CarIcons.widget,
        )
        // The permission row appears only while the floating switch is on and the overlay
        // permission is missing. Once the permission is granted and the new flag arrives, the row
        // is not composed.
        if (s.floatingSwitch && !overlayGranted) {
            SettingActionRow(
                title = stringResource(R.string.s_widget_permission_missing),
                buttonText = stringResource(R.string.s_widget_permission_grant),
                onClick = features::grantWidgetPermission,
                description = stringResource(R.string.s_widget_permission_body),
                icon = CarIcons.overlay,
                style = ActionStyle.PRIMARY,
            )
        }
        SettingDivider()
        SettingSubhead(stringResource(R.string.s_sound_engine))
        // One row is built per id in EnginePackReader.IDS. The row equal to s.packId is shown as
        // selected, and tapping a row sends its id to the model.
        EnginePackReader.IDS.forEach { id ->
            SelectableRow(
                stringResource(engineName(id)),
                null,
                selected = id == s.packId,
                onClick = { features.setEngineSoundPack(id) },
            )
        }
        SettingDivider()
        // Local slider value; saved to the model only when the drag is committed.
        val level = remember(s.level) { mutableFloatStateOf(s.level) }
        // Because remember is keyed on s.level, the local value resets whenever the saved level
        // changes. The label reads the local value so it follows the drag. When a drag ends at the
        // saved value, no save is made. The range 0.1 to 1 is shown as 10 to 100 percent.
        SettingSlider(
            title = stringResource(R.string.s_sound_level),
            value = level.floatValue,
            onValueChange = { level.floatValue = it },
            valueLabel = say.of(Say.Amount((level.floatValue * PERCENT).toDouble(), Measure.PERCENT)),
            valueRange = 0.1f..1f,
            icon = CarIcons.speaking,
            onValueChangeFinished = {
                if (level.floatValue != s.level) features.setEngineSoundLevel(level.floatValue)
            },
        )
    }
}

/**
 * Maps a pack id to the string resource for its display name. Any id not listed here falls back to
 * the flat4 name.
 */
internal fun engineName(packId: String): Int = when (packId) {
    "diesel" -> R.string.s_sound_engine_diesel
    "six" -> R.string.s_sound_engine_six
    "v8" -> R.string.s_sound_engine_v8
    "v8it" -> R.string.s_sound_engine_v8it
    "vtwin" -> R.string.s_sound_engine_vtwin
    "v12" -> R.string.s_sound_engine_v12
    else -> R.string.s_sound_engine_flat4
}

/**
 * Scales a fractional level to a percent number for display.
 */
private const val PERCENT = 100f
