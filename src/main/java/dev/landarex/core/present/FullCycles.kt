package dev.landarex.core.present

/** Equivalent full charge cycles, with the energy total and capacity they come from. */
data class FullCycles(val cycles: Double, val totalKwh: Double, val capacityKwh: Double)
