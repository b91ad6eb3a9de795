package dev.landarex.core.poll

/**
 * Ignition verdict from the READY/power state, combined with whether the
 * transport answered at all.
 */
object Ignition {
    /** The power states that count as "ignition ON": on (1) and drive (2). */
    private val ACTIVE_STATES = setOf(1, 2)

    /** Explicit off: the car reached us but its ignition is off. */
    const val POWER_OFF = 0

    /** Explicit on. */
    const val POWER_ON = 1

    /** Explicit on, drive ready. */
    const val POWER_DRIVE = 2

    /**
     * @param powerState the raw READY value (0/1/2), or null when it is unknown.
     * @param transportAnswering whether the car reached us this pass
     */
    fun read(powerState: Int?, transportAnswering: Boolean): IgnitionReading = when {
        // Without a transport answer the power state is not trusted, whatever it holds.
        !transportAnswering -> IgnitionReading.UNKNOWN
        powerState == null -> IgnitionReading.UNKNOWN
        powerState in ACTIVE_STATES -> IgnitionReading.ACTIVE
        // Values outside 0, 1 and 2 fall through to UNKNOWN, not off.
        powerState == POWER_OFF -> IgnitionReading.NOT_ACTIVE
        else -> IgnitionReading.UNKNOWN
    }

    /** Verdict from the warm store, which already knows whether the transport
     *  answered. */
    fun read(state: VehicleState): IgnitionReading {
        // A missing snapshot gives a null power state, hence UNKNOWN.
        val e = state.snapshot
        return read(e?.powerState, state.transportAnswering)
    }
}
