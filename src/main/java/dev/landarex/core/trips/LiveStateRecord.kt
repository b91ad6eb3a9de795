package dev.landarex.core.trips

/**
 * The live-state persistence unit: the values of a decoded [TripSample] that the live-state
 * writer compares and stores.
 *
 * It is not a `TripSample` and not an `OpenTrip`; [asEndSample] adapts it back into the sample
 * shape when needed.
 */
data class LiveStateRecord(
    val atMillis: Long,
    val socPercent: Double? = null,
    /** Odometer reading; `null` while held. */
    val odometerKm: Double? = null,
    /** Same-series fence: never compare odometer values across two series. */
    val odometerFence: OdometerFence? = null,
    val lifetimeEnergyKwh: Double? = null,
    val powerState: Int? = null,
) {
    /**
     * Adapt this record into the [TripSample] shape. Fields the record does not carry are left
     * null rather than filled with inferred values.
     */
    fun asEndSample(): TripSample =
        TripSample(
            atMillis = atMillis,
            socPercent = socPercent,
            odometerKm = odometerKm,
            odometerFence = odometerFence,
            odometerHeld = false,
            lifetimeEnergyKwh = lifetimeEnergyKwh,
            powerState = powerState,
        )

    /**
     * Outside temperature is not carried, and asEndSample reports odometerHeld as false. A round
     * trip through of() and asEndSample() therefore loses the temperature. A held odometer comes
     * back as a plain null reading with no fence, never as the held value.
     */
    companion object {
        /** Build a persistence record from a decoded live read; a held odometer is dropped
         * together with its fence. */
        fun of(sample: TripSample): LiveStateRecord =
            LiveStateRecord(
                atMillis = sample.atMillis,
                socPercent = sample.socPercent,
                odometerKm = if (sample.odometerHeld) null else sample.odometerKm,
                odometerFence = if (sample.odometerHeld) null else sample.odometerFence,
                powerState = sample.powerState,
                lifetimeEnergyKwh = sample.lifetimeEnergyKwh,
            )
    }
}
