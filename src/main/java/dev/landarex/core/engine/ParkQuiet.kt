package dev.landarex.core.engine

/**
 * The "stopped in Park" gate: [quiet] turns true once the car has been in [Gear.P] with the
 * pedal under 1 % for at least [afterMs]. Leaving that state resets the timer.
 */
class ParkQuiet(private val afterMs: Long = 5_000) {
    private var since: Long? = null

    fun quiet(nowMs: Long, input: CarInput): Boolean {
        // A null pedal counts as released.
        val parkedNoThrottle = input.gear == Gear.P && (input.pedalPct ?: 0.0) < 1.0
        if (!parkedNoThrottle) { since = null; return false }
        // The first qualifying call stamps the start. With the default, quiet turns true 5000 ms
        // later.
        val start = since ?: nowMs.also { since = it }
        return nowMs - start >= afterMs
    }
}
