package dev.landarex.core.derived

import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.CurvePoint
import dev.landarex.core.energy.PackCapacity
import dev.landarex.core.text.Countable
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import java.util.TreeSet
import kotlin.math.max
import kotlin.math.min

/**
 * The arithmetic behind charging time: SOC stepping, the learned shape and the taper.
 *
 * The two roads a prediction can take. [baseline] wants only the live power and the capacity, and
 * tapers DC charging past [TAPER_FROM_PERCENT]. [estimate] adds a *shape*, learned from saved curves,
 * and each 1 % step is paced by the power the car showed in that SOC band. Without a shape [estimate]
 * answers with the baseline.
 */
object ChargeTimeModel {

    /** The SOC width of one band the shape is learned in, in percent. */
    const val BAND_POINTS = 5

    /** Above this live power the charge is treated as DC. */
    const val DC_POWER_THRESHOLD_KW = 22.0

    /** Past this SOC a DC charging curve has flattened, so the simple model drops to a fraction of its rate. */
    const val TAPER_FROM_PERCENT = 80.0
    /**
     * For example, 100 kW live is taken as 40 kW once past the taper SOC.
     */
    const val TAPER_FACTOR = 0.4

    /** Curves needed before a shape is worth using — one sample is an outlier, not a profile. */
    const val MIN_CURVES = 2
    /**
     * Only the last ten curves in the list are considered.
     */
    const val MAX_CURVES = 10

    /** Saved curves with fewer points are skipped. */
    const val MIN_POINTS_PER_CURVE = 3

    /** The SOC step the time is summed in, in percent. */
    private const val STEP_PERCENT = 1.0

    fun estimate(
        soc: Double,
        target: Double,
        livePowerKw: Double,
        type: ChargeType,
        capacityKwh: Double?,
        shape: LearnedShape?,
    ): TimeToTarget? {
        val capacity = PackCapacity.accept(capacityKwh) ?: return null
        if (livePowerKw <= 0.0 || target <= soc) return null
        if (shape == null) return baseline(soc, target, livePowerKw, type, capacityKwh)

        // Ratio of the live power to the learned power at the starting band.
        val liveBand = shape.powerAt(bandOf(soc))?.takeIf { it > 0.0 }?.let { livePowerKw / it } ?: 1.0
        // Live above learned at the start scales the shape up, capped at the larger of live and
        // learned. Learned 50 kW with 75 kW live gives a ratio of 1.5, so a 40 kW band becomes 60
        // kW and a 100 kW band stays 100 kW.
        val traveling = liveBand > 1.0
        val dcAssumed = type == ChargeType.DC || livePowerKw > DC_POWER_THRESHOLD_KW
        var ms = 0.0
        var measured = 0
        var steps = 0
        var soFar = soc.toDouble()
        while (soFar < target) {
            // The last step may be partial: 78.5 % to 80 % is one step of 1.0 and one of 0.5.
            val step = minOf(STEP_PERCENT, target - soFar)
            // Energy for this step. One percent of a 60 kWh pack is 0.6 kWh.
            val next = step / 100.0 * capacity
            val banded = shape.powerAt(bandOf(soFar))
            steps++
            val accepted = if (banded != null) {
                measured++
                if (traveling) min(banded * liveBand, max(livePowerKw, banded)) else min(banded, livePowerKw)
            } else if (dcAssumed && soFar >= TAPER_FROM_PERCENT) {
                livePowerKw * TAPER_FACTOR
            } else {
                livePowerKw
            }
            // A learned band power of zero or below gives no estimate.
            if (accepted <= 0.0) return null
            // kWh over kW is hours; 0.6 kWh at 36 kW adds 1/60 h, which becomes 60,000 ms below.
            ms += next / accepted
            soFar += step
        }
        // The prediction counts as learned when at least half the steps used a learned band, such
        // as five of ten.
        return TimeToTarget((ms * 3_600_000).toLong(), measured * 2 >= steps,
            say(Countable.CHARGE_TIME_STEPS_LEARNED, steps, measured, steps))
    }

    fun baseline(soc: Double, target: Double, livePowerKw: Double, type: ChargeType, capacityKwh: Double?): TimeToTarget? {
        val capacity = PackCapacity.accept(capacityKwh) ?: return null
        if (livePowerKw <= 0.0) return null
        if (target <= soc) return null
        val dcAssumed = type == ChargeType.DC || livePowerKw > DC_POWER_THRESHOLD_KW
        var ms = 0.0
        var soFar = soc.toDouble()
        while (soFar < target) {
            val step = minOf(STEP_PERCENT, target - soFar)
            val next = step / 100.0 * capacity
            val accepted = if (dcAssumed && soFar >= TAPER_FROM_PERCENT) livePowerKw * TAPER_FACTOR else livePowerKw
            ms += next / accepted
            soFar += step
        }
        val why = if (dcAssumed) say(Wording.CHARGE_TIME_WHY_DC_TAPER, Say.Amount(TAPER_FROM_PERCENT, Measure.PERCENT)) else say(Wording.CHARGE_TIME_WHY_FLAT)
        return TimeToTarget((ms * 3_600_000).toLong(), false, why)
    }

    fun learn(curves: List<List<CurvePoint>>): LearnedShape? {
        // Short curves are dropped after the cut, so they still take up some of the ten slots.
        val usable = curves.takeLast(MAX_CURVES).filter { it.size >= MIN_POINTS_PER_CURVE }
        val perCurve = usable.map { bandPowers(it) }.filter { it.isNotEmpty() }
        if (perCurve.size < MIN_CURVES) return null

        val shape = HashMap<Int, Double>()
        val band = perCurve.flatMapTo(TreeSet()) { it.keys }
        for (b in band) {
            val samples = perCurve.mapNotNull { it[b] }
            // A band needs readings from at least MIN_CURVES curves; its power is their median.
            if (samples.size < MIN_CURVES) continue
            val typical = samples.medianOrNull() ?: continue
            shape[b] = typical
        }
        return if (shape.isNotEmpty()) LearnedShape(shape) else null
    }

    private fun bandPowers(points: List<CurvePoint>): Map<Int, Double> {
        val ordered = points.sortedBy { it.atMillis }
        val weighted = HashMap<Int, Double>()
        val seconds = HashMap<Int, Long>()
        for (i in 0 until ordered.size - 1) {
            val here = ordered[i]
            val there = ordered[i + 1]
            // A point without SOC skips the pair that starts at it.
            val soc = here.socPercent ?: continue
            val dt = there.atMillis - here.atMillis
            // Gaps longer than two minutes are not counted as measured time.
            if (dt <= 0 || dt > 120_000L) continue
            val band = bandOf(soc)
            // Each pair is booked to the band of the earlier point at their mean power. 40 kW and
            // 44 kW over 30,000 ms add 42 × 30,000.
            weighted[band] = (weighted[band] ?: 0.0) + ((here.powerKw + there.powerKw) / 2.0) * dt
            seconds[band] = (seconds[band] ?: 0L) + dt
        }
        return seconds.filterValues { it > 0 }.mapValues { (band, dt) -> weighted.getValue(band) / dt }
    }

    /**
     * Five-percent bands: 0 to 4.99 % is band 0, 80 % is band 16 and 100 % is band 20. Values
     * outside 0 to 100 clamp to the ends.
     */
    fun bandOf(soc: Double): Int = (soc / BAND_POINTS).toInt().coerceIn(0, 20)

}
