package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.present.VehicleBoard
import dev.landarex.core.present.VehicleField
import dev.landarex.core.present.VehicleReadout
import dev.landarex.core.present.VehicleStatus
import dev.landarex.core.text.Measure
import dev.landarex.ui.theme.CarIcons

/**
 * The tile row of the climate card: the set temperature and the fan level,
 * each shown only when the board lists its field.
 */
internal fun ClimateTileRow(
    board: VehicleBoard,
    readout: VehicleReadout,
    figures: Figures,
): @Composable RowScope.() -> Unit = {
    if (board.shows(VehicleField.SET_TEMP)) {
        // The icon reflects whether the climate runs in automatic mode.
        VehicleTile(
            icon = climateIcon(VehicleStatus.climateAutomatic(readout)),
            label = stringResource(R.string.s_vehicle_label_set_temp),
            value = counting(readout.get("acSetpointC"))?.let { figures.whole(it.toDouble(), Measure.CELSIUS) },
        )
    }
    if (board.shows(VehicleField.FAN)) {
        // A missing code or one on the fan ladder is shown as a bare number;
        // any other code is described through the code table.
        val fanCode = readout.code("fanLevel")
        // A null code counts as on the ladder, so it yields a null value rather than a code-table
        // lookup.
        val onLadder = fanCode == null || fanCode in FAN_LEVELS
        // numberOnly follows onLadder, so text from the code table is never marked as a bare
        // number.
        VehicleTile(
            icon = CarIcons.fan,
            label = stringResource(R.string.s_vehicle_label_fan),
            value = if (onLadder) fanCode?.toString() else figures.code("fanLevel", readout.get("fanLevel")),
            numberOnly = onLadder,
        )
    }
}
