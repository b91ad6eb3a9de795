package dev.landarex.core.charging

/**
 * One charge session's battery reading.
 *
 * @property odometerKm Odometer reading, if available.
 * @property energyAddedKwh Energy delivered this session.
 * @property impliedCapacityKwh Capacity implied by the session, or `null` if none was available.
 * @property carReportedSohPercent The car's own SOH value, when read.
 * @property cellVoltageSpreadV Min-to-max cell voltage spread.
 * @property batteryTempAvgC Whole-pack average temperature.
 * @property sessionId Key of the charge session this snapshot belongs to.
 */
data class BatterySnapshot(
    val id: Long = 0,
    val atMillis: Long,
    val odometerKm: Double? = null,
    val socStartPercent: Double,
    val socEndPercent: Double,
    val energyAddedKwh: Double,
    val impliedCapacityKwh: Double?,
    val carReportedSohPercent: Double? = null,
    val cellVoltageSpreadV: Double? = null,
    val batteryTempAvgC: Double? = null,
    val sessionId: Long? = null,
)
