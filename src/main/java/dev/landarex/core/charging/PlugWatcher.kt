package dev.landarex.core.charging

import dev.landarex.core.trips.TripSample

/**
 * Reads a stream of charging samples for plug-in and plug-out edges.
 *
 * When the gun state stays unknown while other plug signals answer for
 * [silenceBeforeUnsupported] consecutive samples, the gun signal is taken as
 * unsupported on this car.
 */
class PlugWatcher(
    private val silenceBeforeUnsupported: Int = 3,
) {
    private var lastKnown: PlugVerdict = PlugVerdict.UNKNOWN

    private var lastConnectedGunState: Int? = null

    var gunUnsupported: Boolean = false
        private set

    private var consecutiveGunSilence: Int = 0

    /** Highest positive charging power ([ChargingPower.intoPackKw]) seen while inserted, since the last [consumePeakKw] call. */
    private var peakChargingKw: Double? = null

    /** The peak recorded since the last [consumePeakKw] call, without clearing it. */
    val observedPeakKw: Double?
        get() = peakChargingKw

    /** Returns the recorded peak and clears it. */
    fun consumePeakKw(): Double? {
        val peak = peakChargingKw
        peakChargingKw = null
        return peak
    }

    private fun recordPower(sample: TripSample) {
        val powerKw = ChargingPower.intoPackKw(sample) ?: return
        if (powerKw <= 0.0) return
        val peak = peakChargingKw
        if (peak == null || powerKw > peak) peakChargingKw = powerKw
    }

    fun onSample(sample: TripSample): PlugObservation {
        if (PlugSignals.gunVerdict(sample.gunState) == PlugVerdict.UNKNOWN &&
            PlugSignals.siblingsAnswer(sample)
        ) {
            // Only silence with a sibling answering counts; a sample where nothing was read leaves
            // the streak as is. Once set, gunUnsupported is never cleared, not even by reset.
            if (++consecutiveGunSilence >= silenceBeforeUnsupported) gunUnsupported = true
        } else if (PlugSignals.gunVerdict(sample.gunState) != PlugVerdict.UNKNOWN) {
            // Any readable gun state, GUN_NONE included, restarts the streak.
            consecutiveGunSilence = 0
        }

        val verdict = PlugSignals.verdict(sample)

        if (verdict == PlugVerdict.INSERTED) recordPower(sample)

        // Returning before lastKnown is updated means an edge is judged against the last definite
        // verdict.
        if (verdict == PlugVerdict.UNKNOWN) {
            return if (!gunUnsupported && PlugSignals.siblingsAnswer(sample)) PlugObservation.Deferring else PlugObservation.Steady
        }

        val wasInserted = lastKnown
        lastKnown = verdict
        // Only gun values above GUN_NONE seen while inserted are remembered.
        sample.gunState?.takeIf { verdict == PlugVerdict.INSERTED && it > 1 }?.let { lastConnectedGunState = it }

        return when {
            // Going from UNKNOWN, as after reset, to NOT_INSERTED gives Steady rather than
            // Disconnected.
            wasInserted == PlugVerdict.INSERTED && verdict == PlugVerdict.NOT_INSERTED ->
                PlugObservation.Disconnected(lastConnectedGunState)
            wasInserted != PlugVerdict.INSERTED && verdict == PlugVerdict.INSERTED -> PlugObservation.Connected
            else -> PlugObservation.Steady
        }
    }

    /** Clears the session state; whether the gun signal is unsupported is kept. */
    fun reset() {
        lastKnown = PlugVerdict.UNKNOWN
        lastConnectedGunState = null
        consecutiveGunSilence = 0
        peakChargingKw = null
    }
}
