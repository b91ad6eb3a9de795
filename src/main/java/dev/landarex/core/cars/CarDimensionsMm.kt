package dev.landarex.core.cars

/**
 * A published exterior dimension set, in millimetres.
 */
data class CarDimensionsMm(
    val length: Int,
    val width: Int,
    val wheelbase: Int,
)
