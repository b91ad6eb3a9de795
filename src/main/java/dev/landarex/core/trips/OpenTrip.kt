package dev.landarex.core.trips

/**
 * A trip that has STARTED but not ENDED.
 *
 * Start values may be null when the opening sample did not carry them (or held the odometer);
 * [backfillFrom] fills them in from later samples.
 */
data class OpenTrip(
    val startMillis: Long,
    val socStartPercent: Double? = null,
    val odometerStartKm: Double? = null,
    /** Fence of the series [odometerStartKm] was read from. */
    val odometerStartFence: OdometerFence? = null,
    /** Lifetime energy reading at trip start. */
    val lifetimeEnergyStartKwh: Double? = null,
    /** Outside temperature at trip start. */
    val outsideTempStartC: Double? = null,
    val coverageComplete: Boolean = true,
) {
    /**
     * Complete an open trip from real signals as they become observable.
     *
     * This is per FIELD, not all-or-nothing: each missing start value is taken from [sample],
     * existing values are kept, and a held odometer is never taken over.
     */
    fun backfillFrom(sample: TripSample): OpenTrip {
        // startMillis and coverageComplete are kept. A filled field is never replaced, so
        // repeating a call with later samples changes nothing already set. A held sample still
        // supplies SOC, energy and temperature. Example: start SOC null, energy 120.0, then a
        // sample with 80 and 125 gives SOC 80 and energy 120.0.
        return copy(
            socStartPercent = socStartPercent ?: sample.socPercent,
            odometerStartKm = odometerStartKm ?: sample.odometerKm.takeIf { !sample.odometerHeld },
            odometerStartFence = odometerStartFence ?: sample.odometerFence.takeIf { !sample.odometerHeld },
            lifetimeEnergyStartKwh = lifetimeEnergyStartKwh ?: sample.lifetimeEnergyKwh,
            outsideTempStartC = outsideTempStartC ?: sample.outsideTempC,
        )
    }

    /**
     * coverageComplete stays at its default true.
     */
    companion object {
        /**
         * Open a trip at [sample]'s time with the values it carries; a held odometer is left
         * unset together with its fence.
         */
        fun openedAt(sample: TripSample): OpenTrip = OpenTrip(
            startMillis = sample.atMillis,
            socStartPercent = sample.socPercent,
            odometerStartKm = sample.odometerKm.takeIf { !sample.odometerHeld },
            odometerStartFence = sample.odometerFence.takeIf { !sample.odometerHeld },
            lifetimeEnergyStartKwh = sample.lifetimeEnergyKwh,
            outsideTempStartC = sample.outsideTempC,
        )
    }
}
