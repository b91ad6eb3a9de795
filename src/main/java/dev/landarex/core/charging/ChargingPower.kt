package dev.landarex.core.charging

import dev.landarex.core.trips.TripSample
import kotlin.math.abs

/**
 * The charging-power gate: decides whether a sample reads as real mains charging.
 */
object ChargingPower {

    // Power readings above this are rejected as implausible.
    const val IMPLAUSIBLE_KW = 1000.0
    // Charge power below this is not taken as charging.
    const val CHARGING_FLOOR_KW = 0.5
    // Speed at or above this means the car is moving.
    const val MOVING_KMH = 1.0

    fun intoPackKw(sample: TripSample): Double? = intoPackKw(sample.drivePowerKw, sample.hvPowerKw)

    /**
     * The power flowing into the pack, as a positive figure. Prefers the drive power reading; falls
     * back to the HV power reading when the first is missing, not negative or implausible.
     */
    fun intoPackKw(drivePowerKw: Double?, hvPowerKw: Double?): Double? {
        // Charging reads negative here and is returned sign-flipped: drive -7.2 gives 7.2. A
        // positive drive reading falls back to the HV reading rather than giving null. Exactly
        // 1000 kW is accepted.
        drivePowerKw?.let { p ->
            if (!p.isInfinite() && !p.isNaN() && p < 0.0 && -p <= IMPLAUSIBLE_KW) return -p
        }
        hvPowerKw?.let { p ->
            if (!p.isInfinite() && !p.isNaN() && p < 0.0 && -p <= IMPLAUSIBLE_KW) return -p
        }
        return null
    }

    /**
     * True when this sample reads as genuine mains charging. All conditions required:
     *  - plug reads unambiguously inserted
     *  - speed is stationary
     *  - charge power is above the standby floor
     */
    fun isChargingSample(sample: TripSample): Boolean {
        if (PlugSignals.verdict(sample) != PlugVerdict.INSERTED) return false
        val speed = sample.speedKmh
        // A missing speed is not treated as moving. abs makes reverse speeds count as moving too.
        if (speed != null && abs(speed) >= MOVING_KMH) return false
        val kw = intoPackKw(sample) ?: return false
        // Exactly 0.5 kW counts as charging.
        return kw >= CHARGING_FLOOR_KW
    }
}
