package dev.landarex.core.derived

import dev.landarex.core.energy.PackCapacity
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * Single source of the parked-drain rate.
 */
object ParkedDrainAggregate {
    /**
     * Fraction of [session]'s duration that overlaps the requested window,
     * capped at 1.
     */
    fun overlapFraction(session: ParkedSession, windowStartMillis: Long, windowEndMillis: Long): Double {
        val duration = session.durationMillis.toDouble()
        // A zero-length session contributes nothing, and this avoids dividing by zero.
        if (duration <= 0.0) return 0.0
        val overlap = (minOf(session.endMillis, windowEndMillis) -
            maxOf(session.startMillis, windowStartMillis)).toDouble()
        if (overlap <= 0.0) return 0.0
        // For example, a 10 h session with 4 h inside the window gives 0.4.
        return (overlap / duration).coerceIn(0.0, 1.0)
    }

    /**
     * The drain rate over [sessions], or [Gated.NotYet] until enough hours
     * exist ([ParkedDrainRules.MIN_TOTAL_HOURS_FOR_RATE]). Sessions shorter than
     * [ParkedDrainRules.MIN_SESSION_HOURS_FOR_RATE] are excluded with their hours;
     * the rate is expressed per 24h. [capacityKwh] is resolved via [PackCapacity].
     */
    fun rate(
        sessions: List<ParkedSession>,
        windowStartMillis: Long,
        windowEndMillis: Long,
        capacityKwh: Double?,
    ): Gated<DrainRate> {
        var hours = 0.0          // only "long" sessions (min 3h), weighted/cut
        var socLossPoints = 0.0  // SUM of soc lost, weighted/cut like the hours
        var contributing = 0     // long sessions that overlap the window
        // Short sessions are dropped before weighting, so their hours never count toward
        // MIN_TOTAL_HOURS_FOR_RATE.
        for (session in sessions.filter { it.durationHours >= ParkedDrainRules.MIN_SESSION_HOURS_FOR_RATE }) {
            val fraction = overlapFraction(session, windowStartMillis, windowEndMillis)
            if (fraction <= 0.0) continue
            hours += session.durationHours * fraction
            // SoC loss is scaled by the same fraction as the hours, so a cut session keeps its
            // loss per hour.
            socLossPoints += (session.socStartPercent - session.socEndPercent) * fraction
            contributing++
        }
        if (hours < ParkedDrainRules.MIN_TOTAL_HOURS_FOR_RATE) {
            return Gated.NotYet(
                say(
                    Wording.PARKED_DRAIN_NEEDS_MORE_HOURS,
                    Say.Span(ParkedDrainKt.hoursToMillis(hours)),
                    Say.Span(ParkedDrainKt.hoursToMillis(ParkedDrainRules.MIN_TOTAL_HOURS_FOR_RATE)),
                ),
            )
        }
        // For example, 30 weighted hours with 6 points lost give 6 / 1.25 = 4.8 points per 24h.
        val socLostPer24h = socLossPoints / (hours / 24.0)
        // Only kwhPer24h depends on the accepted capacity. socLostPer24h is computed without it.
        val capacity = PackCapacity.accept(capacityKwh)
        val kwhPer24h = PackCapacity.socDeltaToKwh(socLostPer24h, capacity)
        return Gated.Available(DrainRate(socLostPer24h, kwhPer24h, hours, contributing))
    }
}
