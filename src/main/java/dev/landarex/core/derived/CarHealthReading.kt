package dev.landarex.core.derived

/** A state-of-health percentage reported by the car, and when it was taken. */
data class CarHealthReading(val percent: Double, val atMillis: Long)
