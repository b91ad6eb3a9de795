package dev.landarex.core.trips

/**
 * startMillis and endMillis scale by 1000: 1_700 seconds gives 1_700_000 millis.
 */
data class CarTripRecord(
    val carId: Long,
    /** Epoch **seconds**. Convert with [startMillis]. */
    val startEpochSeconds: Long,
    val endEpochSeconds: Long,
    val durationSeconds: Long,
    val distanceKm: Double,
    val energyKwh: Double,
    val isDeleted: Boolean,
) {
    val startMillis: Long get() = startEpochSeconds * 1000L
    val endMillis: Long get() = endEpochSeconds * 1000L

    /** True when the record has no positive distance. */
    val isZeroDistance: Boolean get() = distanceKm <= 0.0
}
