package dev.landarex.core.charging

import dev.landarex.core.trips.TripSample

/**
 * Moves the [ChargeAnchor]. Pure: the sample carries its own time, so there is no `now()` here and
 * the whole thing can be replayed under test.
 */
object ChargeAnchorRules {

    /**
     * The re-anchor after a charge has been recorded. Readings present in the sample rule; absent
     * ones keep the anchor's values. The in-progress flag is cleared.
     */
    fun resolve(anchor: ChargeAnchor, sample: TripSample): ChargeAnchor {
        // A reading missing from the sample keeps the anchor's value, so one dropped read does not
        // erase the baseline.
        val soc = sample.socPercent ?: anchor.socPercent
        val odo = sample.odometerKm ?: anchor.odometerKm
        val counter = sample.sessionEnergyKwh ?: anchor.sessionCounterKwh
        return ChargeAnchor(
            atMillis = sample.atMillis,
            socPercent = soc,
            odometerKm = odo,
            sessionCounterKwh = counter,
            chargeSeenInProgress = false
        )
    }

    /**
     * Carries the mark forward across a sample.
     *
     * [anchor] null means first sight: every field seeds from the sample, and the flag is set only if
     * the plug reads inserted.
     *
     * Where the plug reads INSERTED, nothing moves, including the moment; only the flag goes up.
     *
     * Otherwise the moment and odometer move to the sample and the flag drops. If the charge level
     * rose, the anchor's level and session counter are held so the rise is not swallowed; if not,
     * they move to the sample's readings where present.
     */
    fun roll(anchor: ChargeAnchor?, sample: TripSample): ChargeAnchor {
        val verdict = PlugSignals.verdict(sample)
        val inserted = verdict == PlugVerdict.INSERTED
        // First sight: every field is copied from the sample as is, nulls included.
        if (anchor == null) {
            return ChargeAnchor(
                atMillis = sample.atMillis,
                socPercent = sample.socPercent,
                odometerKm = sample.odometerKm,
                sessionCounterKwh = sample.sessionEnergyKwh,
                chargeSeenInProgress = inserted
            )
        }
        // The copy keeps atMillis, so while the plug reads inserted the anchor stays at the
        // pre-charge moment.
        if (inserted) {
            return anchor.copy(chargeSeenInProgress = true)
        }
        // False when either level is null. Anchor 60 with sample 64 holds 60 and the old counter,
        // so catch-up still sees the 4-point rise.
        val socRose = anchor.socPercent?.let { a -> sample.socPercent?.let { it > a } } ?: false
        return anchor.copy(
            atMillis = sample.atMillis,
            odometerKm = sample.odometerKm ?: anchor.odometerKm,
            socPercent = if (socRose) anchor.socPercent else (sample.socPercent ?: anchor.socPercent),
            sessionCounterKwh = if (socRose) anchor.sessionCounterKwh
                else (sample.sessionEnergyKwh ?: anchor.sessionCounterKwh),
            chargeSeenInProgress = false
        )
    }
}
