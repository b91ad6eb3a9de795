package dev.landarex.core.present

import dev.landarex.core.derived.CarryOverTracker
import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.LiveSessionConsumption
import dev.landarex.core.derived.RangeEstimate
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.trips.TripSample

/**
 * The live range estimate, assembled from the SOC carry-over and the session's own
 * consumption accumulator, fed with the latest trip samples.
 */
class LiveRangeTracker {

    /**
     * Both trackers are fed the same ignitionSessionId, so they always agree on when a session
     * starts.
     */
    private val carryOver = CarryOverTracker()
    private val live = LiveSessionConsumption()
    /**
     * Starts at 0, and the first sample always raises it to 1 because lastSampleAtMillis is still
     * null.
     */
    private var ignitionSessionId = 0L
    private var lastSampleAtMillis: Long? = null
    private var carryOverKwh: Double = 0.0

    val sessionDistanceKm: Double
        get() = live.sessionDistanceKm

    fun onSample(sample: TripSample, capacityKwh: Double?) {
        val last = lastSampleAtMillis
        // A gap of more than five minutes between samples starts a new ignition session.
        if (last == null || sample.atMillis - last > 300_000L) {
            // The id is bumped and carryOver reset before the update below, so the new session's
            // first sample already uses the new id.
            ignitionSessionId++
            carryOver.reset()
        }
        // Updated on every sample, so steady samples keep one session alive. A gap of exactly 300
        // 000 ms does not split it.
        lastSampleAtMillis = sample.atMillis

        carryOverKwh = carryOver.update(
            soc = sample.socPercent,
            totalEnergyKwh = sample.lifetimeEnergyKwh,
            sessionStartedAtMillis = ignitionSessionId,
            capacityKwh = capacityKwh,
        )
        live.onSample(sample, ignitionSessionId)
    }

    /**
     * Uses the carry-over from the latest onSample, which is 0.0 before any sample arrives.
     */
    fun estimate(rawSocPercent: Double?, capacity: PackCapacityChoice, historicalKwhPer100: Double): Gated<RangeEstimate> =
        RangePresentation.estimate(
            soc = rawSocPercent,
            capacity = capacity,
            rate = carryOverKwh,
            speed = historicalKwhPer100,
            economy = live.kwhPer100(),
            buffer = live.sessionDistanceKm,
        )
}
