package dev.landarex.core.trips

/**
 * Turns raw samples into a "is the car driving right now" signal.
 *
 * Source selection:
 *   - `power_state == 2` is used whenever `power_state` is present.
 *   - When `power_state` is null for [samplesBeforeFallback] consecutive
 *     samples, the detector switches to a `gear == 4 || speedKmh > 0`
 *     fallback rule.
 *
 * The detector is stateful — callers feed samples in chronological order via
 * [isDriving] and reset the internal counter via [reset].
 */
class DriveDetector(
    /** How many consecutive samples with a missing `power_state` are required
     *  before falling back to the `gear == 4 || speedKmh > 0` rule. Default 3. */
    private val samplesBeforeFallback: Int = 3,
) {

    /**
     * Any sample with powerState resets this to 0, so only an unbroken run of missing values
     * triggers the fallback.
     */
    private var consecutiveMissingPowerState: Int = 0

    var usingFallback: Boolean = false
        private set

    /**
     * @return `true` if the car is currently driving, `false` if known parked,
     *         `null` if it cannot be told yet (fallback not reached).
     */
    fun isDriving(sample: TripSample): Boolean? {
        val ps = sample.powerState
        // A present powerState always wins at once and leaves fallback mode.
        if (ps != null) {
            consecutiveMissingPowerState = 0
            usingFallback = false
            return ps == 2
        }
        // With the default 3, the first two missing samples return null and the third uses the
        // fallback.
        consecutiveMissingPowerState++
        if (consecutiveMissingPowerState < samplesBeforeFallback) return null
        usingFallback = true
        // Fallback: gear 4 *or* currently rolling.
        val reverse = sample.gear == 4
        // A null speed counts as not rolling.
        val rolling = (sample.speedKmh ?: 0.0) > 0.0
        return reverse || rolling
    }

    fun reset() {
        consecutiveMissingPowerState = 0
        usingFallback = false
    }
}
