package dev.landarex.core.present

import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.RangeEstimate
import dev.landarex.core.derived.RangeModel
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * The driving-range estimate as words: the estimate, or the reason there is none, and the
 * provenance line saying where it comes from.
 */
object RangePresentation {

    /**
     * Range as it stands: a reason on [Gated.NotYet], or the estimate on [Gated.Available].
     */
    fun estimate(
        soc: Double?,
        capacity: PackCapacityChoice,
        rate: Double,
        speed: Double,
        economy: Double?,
        buffer: Double,
    ): Gated<RangeEstimate> {
        // Capacity is checked before charge level, so when both are missing the reason names
        // capacity.
        if (capacity.kwh == null) return Gated.NotYet(say(Wording.RANGE_NEEDS_CAPACITY))
        val level = soc ?: return Gated.NotYet(say(Wording.RANGE_NEEDS_CHARGE_LEVEL))
        // A null from RangeModel.estimate becomes a not-worked-out reason, never an empty
        // estimate.
        return RangeModel.INSTANCE.estimate(level, capacity.kwh, rate, speed, economy, buffer)
            ?.let { Gated.Available(it) }
            ?: Gated.NotYet(say(Wording.RANGE_NOT_WORKED_OUT))
    }

    /**
     * The estimate's own reason, joined with the capacity caveat when the pack capacity has one.
     */
    fun provenance(estimate: RangeEstimate, capacity: PackCapacityChoice): Say {
        // Without a capacity caveat, the estimate's own reason is returned unchanged, with no
        // joining clause.
        val assumed = CapacityPresentation.caveat(capacity) ?: return estimate.why
        return say(Wording.CLAUSE_PAIR, estimate.why, assumed)
    }
}
