/*
 * Turns three gated inputs into the one Insight shown in the home headline. The cold-against-warm
 * comparison is tried first; when it yields nothing, recent consumption is compared against the
 * baseline. When neither comparison applies, the result is an unsettled Insight carrying the first
 * NotYet reason found, checked in the order recent, baseline, temperature. Both comparisons use
 * the same five-percent threshold and state the gap through percentApart.
 */
package dev.landarex.core.present

import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.TempConsumptionChart
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import kotlin.math.abs

/** Decides what the home headline says about the average consumption figure. */
object HomeInsight {

    /** How much a difference has to be before we call it a difference worth flagging. */
    const val NOTEWORTHY_FRACTION = 0.05

    /**
     * Scales a fraction such as 0.1 to the percent figure 10.
     */
    private const val PERCENT = 100.0

    /**
     * Picks the one thing worth saying, in priority order, or — when nothing settled yet —
     * the first gate's reason, falling back to "not worked out yet".
     */
    fun of(
        recent: Gated<Double>,
        baseline: Gated<Double>,
        temperature: Gated<TempConsumptionChart>,
    ): Insight =
        coldAgainstWarm(temperature)
            ?: latelyAgainstUsual(recent, baseline)
            ?: Insight(
                (recent as? Gated.NotYet)?.reason
                    ?: (baseline as? Gated.NotYet)?.reason
                    ?: (temperature as? Gated.NotYet)?.reason
                    ?: say(Wording.NOT_WORKED_OUT_YET),
                settled = false,
            )

    /**
     * Returns null unless the chart summary is marked headline-comparable and has both medians.
     */
    private fun coldAgainstWarm(temperature: Gated<TempConsumptionChart>): Insight? {
        val summary = temperature.valueOrNull()?.summary ?: return null
        if (!summary.headlineComparable) return null
        val cold = summary.coldMedian ?: return null
        val warm = summary.warmMedian ?: return null
        // A non-positive warm median would make the ratio in percentApart meaningless or divide by
        // zero.
        if (warm <= 0.0) return null
        // With warm at 20 kWh/100km, cold must exceed 21; a cold value of exactly 21 returns null
        // and falls through to the lately comparison.
        if (cold <= (1.0 + NOTEWORTHY_FRACTION) * warm) return null
        return Insight(
            statement = say(
                Wording.INSIGHT_COLD_COSTS_MORE,
                Say.Amount(cold, Measure.KWH_PER_100KM),
                Say.Amount(warm, Measure.KWH_PER_100KM),
            ),
            settled = true,
            headline = say(Wording.INSIGHT_COLD_HEADLINE, percentApart(cold, warm)),
            kind = InsightKind.COLD_AGAINST_WARM,
        )
    }

    private fun latelyAgainstUsual(recent: Gated<Double>, baseline: Gated<Double>): Insight? {
        val recentValue = recent.valueOrNull() ?: return null
        val baselineValue = baseline.valueOrNull() ?: return null
        // Guards percentApart, which divides by the baseline.
        if (baselineValue <= 0.0) return null
        val kind = when {
            // With a baseline of 20, a recent value above 21 is higher, one below 19 is lower, and
            // anything from 19 to 21 inclusive counts as usual.
            recentValue > (1.0 + NOTEWORTHY_FRACTION) * baselineValue -> InsightKind.LATELY_HIGHER
            recentValue < (1.0 - NOTEWORTHY_FRACTION) * baselineValue -> InsightKind.LATELY_LOWER
            else -> InsightKind.LATELY_AS_USUAL
        }
        val statement = when (kind) {
            InsightKind.LATELY_HIGHER -> Wording.INSIGHT_USING_MORE
            InsightKind.LATELY_LOWER -> Wording.INSIGHT_USING_LESS
            else -> Wording.INSIGHT_USING_AS_USUAL
        }
        // Only the higher and lower cases carry a percentage; the as-usual headline takes no
        // argument.
        val headline = when (kind) {
            InsightKind.LATELY_HIGHER -> say(Wording.INSIGHT_UP_HEADLINE, percentApart(recentValue, baselineValue))
            InsightKind.LATELY_LOWER -> say(Wording.INSIGHT_DOWN_HEADLINE, percentApart(recentValue, baselineValue))
            else -> say(Wording.INSIGHT_SAME_HEADLINE)
        }
        return Insight(
            statement = say(
                statement,
                Say.Amount(recentValue, Measure.KWH_PER_100KM),
                Say.Amount(baselineValue, Measure.KWH_PER_100KM),
            ),
            settled = true,
            headline = headline,
            kind = kind,
        )
    }

    /**
     * Divides by the second argument and drops the sign, so the order of the arguments only
     * changes the divisor: recent 18 against baseline 20 gives |0.9 − 1| × 100, about 10 percent.
     */
    internal fun percentApart(larger: Double, smaller: Double): Say.Amount =
        Say.Amount(abs(larger / smaller - 1.0) * PERCENT, Measure.PERCENT)
}
