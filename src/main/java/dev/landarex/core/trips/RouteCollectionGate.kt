package dev.landarex.core.trips

/**
 * The route-map de-noise gate, extracted as pure logic (tested without Android).
 * The MAP only collects GPS once the car has moved: **start** only after a *sustained*
 * ~5 s of movement, **stop** only after the car has sat still for ~3 min continuous.
 *
 * - [onSample]: feed every sample; returns whether to collect it.
 * - [reset] clears the state so the next drive re-evaluates cleanly.
 *
 * Speed precedence: the GPS fix speed is used when present; otherwise the vehicle
 * odometer speed. With neither, the current state is kept.
 */
class RouteCollectionGate(
    private val moveThresholdKmh: Double = 3.0,
    private val startAfterMillis: Long = 5_000L,
    private val stopAfterMillis: Long = 180_000L,
) {
    var collecting: Boolean = false
        private set
    private var movingSinceMillis: Long? = null
    private var stoppedSinceMillis: Long? = null

    /**
     * @param fixSpeedKmh the GPS fix speed, or null when the fix has no usable speed.
     * @param odometerSpeedKmh the vehicle odometer speed (`veh_speed`), or null.
     * @return whether the current sample should be collected.
     */
    fun onSample(atMillis: Long, fixSpeedKmh: Double?, odometerSpeedKmh: Double?): Boolean {
        // A sample with no speed leaves both timers untouched, so a gap neither starts nor cancels
        // a transition.
        val speed = fixSpeedKmh ?: odometerSpeedKmh ?: return collecting
        // The comparison is strict, so a speed of exactly the threshold counts as stopped.
        if (speed > moveThresholdKmh) {
            stoppedSinceMillis = null
            // The first moving sample marks its own time. With samples at 0 and 5000 ms,
            // collection starts on the second.
            val since = movingSinceMillis ?: atMillis.also { movingSinceMillis = it }
            if (!collecting && atMillis - since >= startAfterMillis) collecting = true
        } else {
            // A single slow sample restarts the start wait, and a single fast one restarts the
            // stop wait.
            movingSinceMillis = null
            val stoppedAt = stoppedSinceMillis ?: atMillis.also { stoppedSinceMillis = it }
            if (collecting && atMillis - stoppedAt >= stopAfterMillis) collecting = false
        }
        return collecting
    }

    /** Reset for the next drive. */
    fun reset() {
        movingSinceMillis = null
        stoppedSinceMillis = null
        collecting = false
    }
}
