/*
 * Derives windowed consumption figures from timestamped odometer and lifetime-energy samples. It
 * sums per-step deltas from the newest pair backwards until the window distance is covered.
 * shouldSample decides when a new sample is recorded, and trim caps the stored history by distance
 * and row count.
 */
package dev.landarex.core.derived

import dev.landarex.core.energy.Consumption
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.trips.ConsumptionSample

/**
 * Rolling average consumption over a trailing window of odometer distance.
 * Only steps between samples of the same ignition session are counted.
 */
object ConsumptionWindows {
    const val ROLLING_WINDOW_KM: Double = 25.0
    const val ROLLING_MIN_VALID_KM: Double = 5.0
    const val ROLLING_TRIM_KM: Double = 30.0
    const val SHORT_WINDOW_KM: Double = 3.0
    const val SHORT_MIN_VALID_KM: Double = 1.5

    const val MIN_SAMPLE_STEP_KM = 0.05
    const val MAX_ROWS = 800

    /** Windowed figure, or a [Say] naming exactly what's missing. */
    fun average(
            samples: List<ConsumptionSample>,
            windowKm: Double = ROLLING_WINDOW_KM,
            minValidKm: Double = ROLLING_MIN_VALID_KM,
    ): Gated<Double> {
        val ordered = samples.sortedBy { it.atMillis }
        var km = 0.0
        var kwh = 0.0
        // Walks pairs newest first, and the break at i == 0 keeps prev from indexing -1. A session
        // change skips only that step, so older same-session steps still count.
        for (i in ordered.indices.reversed()) {
            if (i == 0) break
            val cur = ordered[i]
            val prev = ordered[i - 1]
            if (cur.ignitionSessionId != prev.ignitionSessionId) continue
            val dKm = cur.odometerKm - prev.odometerKm
            val dKwh = cur.lifetimeEnergyKwh - prev.lifetimeEnergyKwh
            // Zero or backward odometer steps and negative energy deltas are skipped rather than
            // ending the walk.
            if (dKm <= 0.0 || dKwh < 0.0) continue
            km += dKm
            kwh += dKwh
            // The last step can overshoot: with a 25 km window, sums of 24 then 27 km stop at 27.
            if (km >= windowKm) break
        }
        // Reports both the covered and the required distance, e.g. 3.2 km against the 5 km
        // minimum.
        if (km < minValidKm) {
            return Gated.NotYet(
                    say(
                            Wording.CONSUMPTION_WINDOW_TOO_SHORT,
                            Say.Amount(km, Measure.KM),
                            Say.Amount(minValidKm, Measure.KM),
                    ),
            )
        }
        val value =
                Consumption.per100(kwh, km)
                        .let { Consumption.accept(it) }
                        ?: return Gated.NotYet(say(Wording.CONSUMPTION_WINDOW_IMPLAUSIBLE))
        return Gated.Available(value)
    }

    fun shortAverage(samples: List<ConsumptionSample>): Gated<Double> =
            average(samples, SHORT_WINDOW_KM, SHORT_MIN_VALID_KM)

    /**
     * Records a sample when there is none yet, the session changed, or the odometer advanced at
     * least 0.05 km.
     */
    fun shouldSample(
            last: ConsumptionSample?,
            currentOdometerKm: Double,
            currentIgnitionSessionId: Long,
    ): Boolean =
            last == null ||
                    last.ignitionSessionId != currentIgnitionSessionId ||
                    currentOdometerKm - last.odometerKm >= MIN_SAMPLE_STEP_KM

    fun trim(samples: List<ConsumptionSample>): List<ConsumptionSample> {
        val ordered = samples.sortedBy { it.atMillis }
        if (ordered.size <= 2) return ordered
        val newest = ordered.last()
        // Samples more than 30 km behind the newest odometer reading are dropped, and at most the
        // 800 newest survivors are returned.
        val kept = ordered.filter { (newest.odometerKm - it.odometerKm) <= ROLLING_TRIM_KM }
        return if (kept.size > MAX_ROWS) kept.takeLast(MAX_ROWS) else kept
    }
}
