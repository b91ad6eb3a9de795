/*
 * Records one parked period: timestamps, charge levels and optional odometer, sentry and
 * temperature readings, with its length derived from the timestamps.
 */
package dev.landarex.core.derived

data class ParkedSession(
    val id: Long = 0L,
    val startMillis: Long,
    val endMillis: Long,
    val socStartPercent: Double,
    val socEndPercent: Double,
    val energyLostKwh: Double?,
    val odometerStartKm: Double? = null,
    val odometerEndKm: Double? = null,
    val sentryOn: Boolean? = null,
    val outsideTempAvgC: Double? = null,
    val startCapture: ParkStartCapture = ParkStartCapture.OBSERVED_SHUTDOWN,
    val wakeCount: Int = 1,
) {
    /**
     * An end before the start gives zero, never a negative length.
     */
    val durationMillis: Long get() = (endMillis - startMillis).coerceAtLeast(0L)
    val durationHours: Double get() = durationMillis / 3_600_000.0
}
