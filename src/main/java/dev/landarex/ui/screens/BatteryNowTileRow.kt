package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.present.Units
import dev.landarex.core.present.VehicleBoard
import dev.landarex.core.present.VehicleField
import dev.landarex.core.present.VehicleReadout
import dev.landarex.core.text.Measure
import dev.landarex.ui.theme.CarIcons

/**
 * The tile row of the battery card: state of charge and pack temperature,
 * each shown only when the board lists its field.
 */
internal fun BatteryNowTileRow(
    board: VehicleBoard,
    readout: VehicleReadout,
    figures: Figures,
): @Composable RowScope.() -> Unit = {
    if (board.shows(VehicleField.SOC)) {
        // The tile is drawn whenever the board lists the field; if counting gives null, the let
        // block is skipped and the tile gets a null value.
        VehicleTile(
            icon = CarIcons.battery,
            label = stringResource(R.string.s_vehicle_label_soc),
            value = Units.socRounded(readout.get("soc")).counting()?.let {
                figures.whole(it.toDouble(), Measure.PERCENT)
            },
        )
    }
    if (board.shows(VehicleField.BATTERY_TEMP)) {
        // Pack temperature comes from a readout property, not a keyed lookup.
        VehicleTile(
            icon = CarIcons.packTemp,
            label = stringResource(R.string.s_vehicle_label_battery_temp),
            value = readout.packTempC.counting()?.let { figures.whole(it.toDouble(), Measure.CELSIUS) },
        )
    }
}
