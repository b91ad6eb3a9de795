package dev.landarex.core.trips

/**
 * socPercent may be null. Every other reading is always required.
 */
data class ConsumptionSample(
    /** Primary key; 0 by default. */
    val id: Long = 0,
    /** Epoch millis. */
    val atMillis: Long,
    val odometerKm: Double,
    val lifetimeEnergyKwh: Double,
    val socPercent: Double?,
    /** The id of the ignition session this reading belongs to. */
    val ignitionSessionId: Long,
)
