package dev.landarex.ui

import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.TempConsumptionChart

/**
 * The Temperature consumption screen's render state: the temperature→consumption chart.
 *
 * [loaded] distinguishes "still counting" from "counted" while [chart] is still
 * `NotWorkedOutYet`.
 */
data class TemperatureUi(
    val chart: Gated<TempConsumptionChart> = TripsUi.NOT_WORKED_OUT_YET,
    /** Number of points available for the chart. */
    val pointCount: Int = 0,
    /** True once the computation has finished. */
    val loaded: Boolean = false,
)
