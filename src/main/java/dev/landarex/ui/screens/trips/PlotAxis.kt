package dev.landarex.ui.screens.trips

/**
 * The axis of a mini-plot in data units: [min] is the bottom and [max] the top of the plot area,
 * with a gridline every [step].
 */
internal data class PlotAxis(val min: Double, val max: Double, val step: Double)
