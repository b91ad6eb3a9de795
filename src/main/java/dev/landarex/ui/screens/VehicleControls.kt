/*
 * Renders an expandable card of vehicle body controls whose six buttons each send a fixed key and
 * integer value to the view model's perform method. The view model's last command is collected as
 * lifecycle-aware state and, when present, shown as a line of text under the buttons. Only the
 * card's expanded flag is held locally; everything else comes from the view model or the theme
 * locals.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import dev.landarex.R
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.components.FeatureCard
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

// `doors.lock` values
private const val UNLOCK = 1
/**
 * The second argument to each perform call comes from these constants, so a changed value changes
 * what is sent without touching the buttons.
 */
private const val LOCK = 2

// `climate.power` values
private const val OFF = 0
private const val ON = 1

// `window.fl.command` values
private const val WINDOW_OPEN = 1
private const val WINDOW_CLOSE = 2

/**
 * Vehicle body controls — door lock/unlock, climate power, and window command.
 *
 * NOTE on pins
 *  - `doors.lock` trigger = 1 = unlock, 2 = lock
 *  - `window.fl.command` 1 = open, 2 = close
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun VehicleControlsCard(main: MainViewModel, modifier: Modifier = Modifier) {
    // Collection pauses while the lifecycle is below started, and a null value means no result
    // line is drawn.
    val lastCommand by main.lastCommand.collectAsStateWithLifecycle()
    // Kept with rememberSaveable, so the open or closed state survives configuration changes; the
    // card starts collapsed.
    var expanded by rememberSaveable { mutableStateOf(false) }
    val dims = LocalCarDimens.current
    val palette = LocalCarColors.current
    val type = LocalCarType.current

    // The card gets the current expanded flag and reports toggles back through onExpandedChange,
    // which writes the saveable state above.
    FeatureCard(
        title = stringResource(R.string.s_vehicle_controls),
        description = stringResource(R.string.s_vehicle_controls_desc),
        icon = CarIcons.vehicle,
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Space.gutter, vertical = Space.gap),
            verticalArrangement = Arrangement.spacedBy(dims.gap),
            horizontalAlignment = Alignment.Start
        ) {
            Text(stringResource(R.string.s_vehicle_controls_note), color = palette.textSecondary, style = type.label)

            // The buttons wrap onto extra rows when the width runs out, with the same gap between
            // columns and rows.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(dims.gap),
                verticalArrangement = Arrangement.spacedBy(dims.gap)
            ) {
                // A click here sends the key "doors.lock" with the value 2; the unlock button
                // below uses the same key with 1.
                PrimaryButton(stringResource(R.string.s_vehicle_lock), { main.perform("doors.lock", LOCK) })
                PrimaryButton(stringResource(R.string.s_vehicle_unlock), { main.perform("doors.lock", UNLOCK) })
                PrimaryButton(stringResource(R.string.s_vehicle_climate_on), { main.perform("climate.power", ON) })
                PrimaryButton(stringResource(R.string.s_vehicle_climate_off), { main.perform("climate.power", OFF) })
                PrimaryButton(stringResource(R.string.s_vehicle_window_open), { main.perform("window.fl.command", WINDOW_OPEN) })
                PrimaryButton(stringResource(R.string.s_vehicle_window_close), { main.perform("window.fl.command", WINDOW_CLOSE) })
            }

            // The result text is composed only while the last command is non-null, and it is
            // passed through said before display.
            lastCommand?.let {
                Text(said(it), color = palette.textSecondary, style = type.body)
            }
        }
    }
}
