package dev.landarex.core.charging

import dev.landarex.core.trips.TripSample

/**
 * One point of a charging curve: power against state of charge.
 */
data class CurvePoint(
    val atMillis: Long,

    /** Charging power into the pack, kW. */
    val powerKw: Double,

    /** State of charge, percent. */
    val socPercent: Double?,

    /** Average battery temperature, °C. */
    val batteryTempC: Double?,

    /** Highest pack cell voltage, V. */
    val cellVoltageMaxV: Double?,
) {
    companion object {
        /**
         * The point a sample contributes, or null if it is not a charging
         * sample or has no power into the pack.
         */
        fun of(sample: TripSample): CurvePoint? {
            // Samples that are not charging samples contribute no point.
            if (!ChargingPower.isChargingSample(sample)) return null
            val kw = ChargingPower.intoPackKw(sample) ?: return null
            // Charge, temperature and voltage are taken from the sample as they are and may be
            // null.
            return CurvePoint(sample.atMillis, kw, sample.socPercent, sample.batteryTempAvgC, sample.cellVoltageMaxV)
        }
    }
}
