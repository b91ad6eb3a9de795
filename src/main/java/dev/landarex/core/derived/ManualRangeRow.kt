package dev.landarex.core.derived

/**
 * Una riga manuale per l'autonomia a piena carica.
 */
data class ManualRangeRow(
    /** Temperatura batteria in °C. */
    val batteryTempC: Double,
    /** kWh / 100 km. */
    val kwhPer100: Double,
    /** km a piena carica corrispondenti. */
    val rangeAtFullKm: Double? = null,
)
