package dev.landarex.core.carstatus

/**
 * The wake-cadence rule for car-status uploads (server spec 16). Pure and
 * state-machine-shaped; the current time is passed in by the caller.
 *
 * Cadence: one record at switch-on, at least every 5 minutes while on (1 minute
 * while [CarStatusMoment.fast]: driving or charging), one immediately on a
 * charging-state flip and one on a shift into Park.
 *
 * One instance lives for the whole caretaker session; [reset] returns it to a
 * pre-switch-on state.
 */
class CarStatusCadence {

    private var on = false
    private var lastRecordAt: Long? = null
    private var lastCharging: Boolean? = null
    private var lastGear: String? = null

    /**
     * Feed one tick. Returns the reason a record should be enqueued, or null.
     * A record moment consumes the interval slot (it resets the 5/1-minute
     * clock); a charging flip takes precedence over a Park arriving on the
     * same tick.
     */
    fun onMoment(moment: CarStatusMoment?, nowMillis: Long): RecordReason? {
        if (moment == null) return null
        if (!moment.on) {
            // A switch-off forgets gear and charging, so switching on again while already in Park
            // gives FIRST, not PARKED.
            reset()
            return null
        }

        // Edge detectors compare against the last observed value and only
        // advance when a value was observed: a value that appears, disappears,
        // then returns the same is no edge.
        val chargingFlipped = moment.charging != null &&
            lastCharging != null && moment.charging != lastCharging
        val arrivedParked = lastGear != null && moment.gear == PARK_GEAR &&
            lastGear != PARK_GEAR
        // Both edge detectors above read the previous values, so the last-seen values are updated
        // only after them. Updating first would compare each value with itself and no flip or Park
        // would ever fire.
        moment.charging?.let { lastCharging = it }
        moment.gear?.let { lastGear = it }

        val reason: RecordReason? = when {
            !on || lastRecordAt == null -> RecordReason.FIRST
            chargingFlipped -> RecordReason.CHARGING_CHANGED
            arrivedParked -> RecordReason.PARKED
            // A clock stepped backwards restarts the interval rather than
            // waiting out a stale window.
            nowMillis < lastRecordAt!! -> RecordReason.INTERVAL
            // Example with the slow interval: a record at 0 gives null at 299_999 and INTERVAL at
            // 300_000. The interval comes from the current tick's fast flag.
            nowMillis - lastRecordAt!! >= interval(moment) -> RecordReason.INTERVAL
            else -> null
        }

        // This is set after the decision, so the first on-tick still sees !on and returns FIRST.
        on = true
        // Only a recorded tick moves the clock. Silent ticks keep measuring from the last record.
        if (reason != null) lastRecordAt = nowMillis
        return reason
    }

    /** Back to the pre-switch-on state: the next switch-on is FIRST. */
    fun reset() {
        on = false
        lastRecordAt = null
        lastCharging = null
        lastGear = null
    }

    companion object {
        const val FAST_MS = 60_000L
        const val SLOW_MS = 300_000L

        private const val PARK_GEAR = "P"

        private fun interval(moment: CarStatusMoment) =
            if (moment.fast) FAST_MS else SLOW_MS
    }
}
