package dev.landarex.ui.screens

import dev.landarex.core.present.SeatOccupancy

/** A front seat in the car layout, placed horizontally at [centerX]. */
private class FrontSeat(
    val centerX: Float,
    val occupancy: SeatOccupancy,
    val heat: Int?,
    val vent: Int?,
)
