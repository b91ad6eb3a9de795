package dev.landarex.core.poll

import kotlin.math.min

/**
 * Polling cadence per state:
 *
 *  - DRIVING 1s: ignition on and moving.
 *  - CHARGING 5s: charging gun connected.
 *  - PARKED_IGNITION_ON 5s: ignition on at 0 km/h.
 *  - IDLE 30s: parked and off.
 */
object PollCadence {

    const val DRIVING_MS = 1_000L
    // Interval used while a window is looking for a parked car.
    const val LOOK_MS = 500L

    const val CHARGING_MS = 5_000L
    const val PARKED_IGNITION_ON_MS = 5_000L
    const val IDLE_MS = 30_000L

    // Backs off ×1.5 per consecutive failed tick, up to this ceiling.
    const val BACKOFF_CEILING_MS = 60_000L
    const val BACKOFF_FACTOR = 1.5

    private const val GEAR_DRIVE = 4

    /** The READY/power states that count as ignition-on. */
    private val IGNITION_ACTIVE_STATES = setOf(1, 2)

    /** Whether the inputs show the ignition on. */
    private fun ignitionActive(inputs: CadenceInputs): Boolean {
        // The explicit READY/power signal is authoritative when present.
        inputs.powerState?.let { return it in IGNITION_ACTIVE_STATES }
        // Without it, Drive gear or a positive speed counts as ignition-on.
        return inputs.gear == GEAR_DRIVE || (inputs.speedKmh ?: 0.0) > 0.0
    }

    /**
     * The interval to wait after [failures] consecutive transport failures:
     * the idle interval multiplied by [BACKOFF_FACTOR] per failure, capped at
     * [BACKOFF_CEILING_MS]. No failures gives the idle interval.
     */
    fun backoffMillis(failures: Int): Long {
        // Zero or negative counts give the idle interval, never a shorter one.
        if (failures <= 0) return IDLE_MS
        var interval = IDLE_MS.toDouble()
        // Example: 1 failure gives 45_000; 2 give 67_500, capped to 60_000, so two or more
        // failures wait the ceiling.
        repeat(failures) { interval *= BACKOFF_FACTOR }
        return min(interval, BACKOFF_CEILING_MS.toDouble()).toLong()
    }

    /** Cadence a canonical state maps straight to (failure-free path). */
    fun intervalMillis(state: PollState): Long = when (state) {
        PollState.DRIVING -> DRIVING_MS
        // Both states share CHARGING_MS, which equals PARKED_IGNITION_ON_MS at 5_000.
        PollState.CHARGING, PollState.PARKED_IGNITION_ON -> CHARGING_MS
        PollState.IDLE -> IDLE_MS
    }

    /** The configured [baseMillis], shortened to at most [LOOK_MS] while a window
     *  is actively looking for its car and the ignition is not on. */
    fun lookingIntervalMillis(baseMillis: Long, streak: Long, inputs: CadenceInputs): Long =
        if (streak > 0 && !ignitionActive(inputs)) minOf(baseMillis, LOOK_MS) else baseMillis

    /** The next tick's delay: the car's state at failures == 0, the back-off
     *  interval otherwise. */
    fun nextIntervalMillis(inputs: CadenceInputs, failures: Int): Long =
        if (failures > 0) backoffMillis(failures) else intervalMillis(stateOf(inputs))

    /** Decide the cadence state from the reading; `gun >= 2` counts as charging. */
    fun stateOf(inputs: CadenceInputs): PollState {
        // A null gun state reads as 0, not charging.
        val gun = inputs.gunState ?: 0
        // Charging is checked before ignition and speed, so a moving car with gun >= 2 still polls
        // every 5s.
        if (gun >= 2) return PollState.CHARGING
        // Without powerState, Drive gear or positive speed still counts as ignition on.
        if (!ignitionActive(inputs)) return PollState.IDLE
        val speed = inputs.speedKmh
        // Null speed with the ignition on reads as parked, not driving.
        if (speed != null && speed > 0.0) return PollState.DRIVING
        return PollState.PARKED_IGNITION_ON
    }
}
