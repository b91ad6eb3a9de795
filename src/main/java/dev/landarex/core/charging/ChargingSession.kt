package dev.landarex.core.charging

import dev.landarex.core.text.Trace

/**
 * A charging session, detected or entered manually ([manual]). [energySource] tells where
 * [energyKwh] came from. [pricedByHand] records that the user typed the cost manually.
 * [detectionPath] records which detector built the session. A session whose start equals
 * its end is point-stamped (see [isPointStamped]).
 */
data class ChargingSession(
    val id: Long = 0,
    val startMillis: Long,
    val endMillis: Long,
    val socStartPercent: Double? = null,
    val socEndPercent: Double? = null,
    val energyKwh: Double? = null,
    val energySource: ChargeEnergySource? = null,
    val energyFromSocKwh: Double? = null,
    val peakPowerKw: Double? = null,
    val averagePowerKw: Double? = null,
    val type: ChargeType? = null,
    val cost: Double? = null,
    val costPricePerKwh: Double? = null,
    val costLossPercent: Double? = null,
    val meterReadingKwh: Double? = null,
    val pricedByHand: Boolean = false,
    val batteryTempMinC: Double? = null,
    val batteryTempAvgC: Double? = null,
    val batteryTempMaxC: Double? = null,
    val cellVoltageMinV: Double? = null,
    val cellVoltageMaxV: Double? = null,
    val auxVoltageV: Double? = null,
    val outsideTempC: Double? = null,
    val status: ChargingStatus = ChargingStatus.COMPLETED,
    val detectionPath: ChargeDetectionPath,
    val gunStateAtDetection: Int? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val manual: Boolean = false,
    // How [type] was resolved; null when unknown.
    val typeBasis: ChargeTypeBasis? = null,
    // Trace recorded alongside the charge, if any.
    val trace: Trace? = null,
) {
    /**
     * Clamped so a session whose end precedes its start reports zero rather than a negative
     * length, e.g. start 5000, end 3000 gives 0, not -2000.
     */
    val durationMillis: Long get() = (endMillis - startMillis).coerceAtLeast(0)

    /**
     * True only when both stamps are exactly equal. A session whose end precedes its start also
     * has zero duration but is not point-stamped.
     */
    val isPointStamped: Boolean get() = startMillis == endMillis
}
