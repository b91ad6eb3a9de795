package dev.landarex.core.derived

import dev.landarex.core.text.Say

/**
 * Reichweiten-Schätzung: km, Verbrauch in kWh/100 km, verbleibende kWh und Begründung.
 */
data class RangeEstimate(
    val km: Double,
    val kwhPer100: Double,
    val remainingKwh: Double,
    val why: Say,
)
