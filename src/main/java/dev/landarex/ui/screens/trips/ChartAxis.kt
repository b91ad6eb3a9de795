package dev.landarex.ui.screens.trips

/**
 * A chart's per-axis grid step: [step] units between gridlines, and [steps] of them.
 */
internal data class ChartAxis(val step: Double, val steps: Int) {
    /** Decimal places needed for the axis labels to stay distinct at this [step]. */
    val labelDecimals: Int
        get() = if (step % 1.0 == 0.0) 0 else if (step * 10 % 1.0 == 0.0) 1 else 2
}
