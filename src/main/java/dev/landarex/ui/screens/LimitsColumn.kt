/*
 * Returns the limits card's column content, drawing each group only when the VehicleBoard shows
 * its field. Values come from the VehicleReadout by string key and are formatted through Figures,
 * or left null when absent. The cell spread's colour from VehicleCues also tints the range strip.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.present.VehicleBoard
import dev.landarex.core.present.VehicleCues
import dev.landarex.core.present.VehicleField
import dev.landarex.core.present.VehicleReadout
import dev.landarex.core.text.Measure
import dev.landarex.ui.theme.CarIcons

import kotlin.math.roundToInt

/**
 * The content of the limits card: the pack's charge and discharge limits as
 * tiles, then the lowest and highest cell voltage, their spread and a strip
 * spanning the two.
 */
internal fun LimitsColumn(
    board: VehicleBoard,
    readout: VehicleReadout,
    hints: Hints,
    figures: Figures,
): @Composable ColumnScope.() -> Unit = {
    // The two limits share one tile row, drawn when either of them is on the board.
    if (board.shows(VehicleField.MAX_CHARGE) ||
        board.shows(VehicleField.MAX_DISCHARGE)
    ) {
        TileRow {
            if (board.shows(VehicleField.MAX_CHARGE)) {
                // The charge tile reads "bmsMaxChargeKw" through counting() and shows a whole
                // kilowatt figure, or null when nothing results; the discharge tile does the same
                // with its own key.
                VehicleTile(
                    icon = CarIcons.charging,
                    label = stringResource(R.string.s_vehicle_label_max_charge),
                    value = readout.get("bmsMaxChargeKw").counting()?.let { figures.whole(it.toDouble(), Measure.KW) },
                )
            }
            if (board.shows(VehicleField.MAX_DISCHARGE)) {
                VehicleTile(
                    icon = CarIcons.bolt,
                    label = stringResource(R.string.s_vehicle_label_max_discharge),
                    value = readout.get("bmsAvailableDischargeKw").counting()?.let {
                        figures.whole(it.toDouble(), Measure.KW)
                    },
                )
            }
        }
    }
    if (board.shows(VehicleField.CELLS)) {
        // Both voltages are read once and reused by the rows, the spread and the strip; either may
        // be null.
        val cellLow = readout.get("cellVoltageMinV")
        val cellHigh = readout.get("cellVoltageMaxV")
        SubHeader(
            stringResource(R.string.s_vehicle_label_cells),
            hints,
            "cells",
            stringResource(R.string.s_vehicle_hint_cells),
        )
        // Rows show three decimals; only the lowest-cell row turns its divider off.
        MetricRow(
            stringResource(R.string.s_vehicle_label_cell_min),
            cellLow?.let { figures.fixed(it, 3, Measure.VOLT_CELL) },
            divider = false,
        )
        MetricRow(
            stringResource(R.string.s_vehicle_label_cell_max),
            cellHigh?.let { figures.fixed(it, 3, Measure.VOLT_CELL) },
        )
        // The spread between the highest and the lowest cell, in whole millivolts.
        val spreadMilli = if (cellLow != null && cellHigh != null) {
            ((cellHigh - cellLow) * 1000.0).roundToInt().toDouble()
        } else {
            null
        }
        // For 3.912 V and 3.947 V the spread is 35.0 mV. The colour is picked from that value, or
        // from null when a voltage is missing.
        val inkColor = VehicleCues.INSTANCE.cellSpread(spreadMilli).ink()
        MetricRow(
            stringResource(R.string.s_vehicle_label_cell_spread),
            spreadMilli.counting()?.let { figures.whole(it.toDouble(), Measure.MILLIVOLT) },
            inkColor,
        )
        if (cellLow != null && cellHigh != null) {
            val stripInk = valueInk(inkColor)
            // Keying remember on figures keeps one formatter lambda across recompositions until
            // figures changes.
            val format = remember(figures) { { volts: Double -> fixedVolt(figures, volts) } }
            CellRangeStrip(cellLow, cellHigh, stripInk, format)
        }
    }
}

/**
 * Strip labels use two decimals in volts.
 */
private fun fixedVolt(figures: Figures, volts: Double) = figures.fixed(volts, 2, Measure.VOLT)
