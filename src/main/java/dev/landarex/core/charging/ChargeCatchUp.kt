package dev.landarex.core.charging

import dev.landarex.core.trips.TripSample

/**
 * Looks back into the window the app was not watching and says whether a charge happened in it.
 *
 * This is not the live decision: when the plug is seen inserted, the decision is deferred to the
 * live path.
 *
 * Two checks:
 *
 *  - The rise in charge level since the anchor.
 *  - The odometer, for rises in the narrow band between [RISE_NOT_A_CHARGE] and
 *    [RISE_ALWAYS_A_CHARGE]: if the car moved more than [ODOMETER_MOVED_KM], the rise is not
 *    counted as a charge.
 */
object ChargeCatchUp {

    /** Rises below this are not a charge. */
    const val RISE_NOT_A_CHARGE = 2.0

    /** Rises at or above this are always a charge. */
    const val RISE_ALWAYS_A_CHARGE = 3.0

    /** Movement above which a rise in the band between the two thresholds is not a charge. */
    const val ODOMETER_MOVED_KM = 1.0

    /**
     * The plug check runs before the level reads, so an inserted sample defers even when its level
     * is unreadable.
     */
    fun decide(anchor: ChargeAnchor?, sample: TripSample): CatchUpVerdict {
        if (anchor == null) return CatchUpVerdict.Inconclusive("no anchor yet")

        if (PlugSignals.verdict(sample) == PlugVerdict.INSERTED) {
            return CatchUpVerdict.DeferToLivePath("plug observed inserted")
        }

        val soc = sample.socPercent ?: return CatchUpVerdict.Inconclusive("charge level unreadable")
        val anchorSoc = anchor.socPercent ?: return CatchUpVerdict.Inconclusive("anchor has no charge level")
        val rise = soc - anchorSoc

        // Rise 1.9 is no charge, 2.5 goes on to the plug and odometer checks, and 3.0 or more is a
        // charge.
        if (rise < RISE_NOT_A_CHARGE) {
            return CatchUpVerdict.NoCharge("rise of %.1f points is below the 2-point floor".format(rise))
        }

        if (rise >= RISE_ALWAYS_A_CHARGE) {
            return CatchUpVerdict.Charge(rise, "rise of %.1f points cannot be recalibration or regeneration".format(rise))
        }

        // A plug seen inserted since the anchor rules out driving during the gap.
        if (anchor.chargeSeenInProgress) {
            return CatchUpVerdict.Charge(rise, "2-point rise with the plug seen inserted: the plug prevents driving")
        }

        // Without the plug seen, movement decides: a car that drove may have regenerated or
        // recalculated its level.
        val moved = odometerMovedKm(anchor.odometerKm, sample.odometerKm)
        // A missing or non-finite odometer gives null and falls through to Charge. Exactly 1.0 km
        // still counts as not moved.
        if (moved != null && moved > ODOMETER_MOVED_KM) {
            return CatchUpVerdict.NoCharge("2-point rise but the car drove %.1f km: regeneration or recalculation".format(moved))
        }

        return CatchUpVerdict.Charge(rise, "2-point rise and the car did not move")
    }

    /**
     * Whether the anchor should be re-armed on this sample: true when the plug is not seen inserted
     * and the charge level has risen above the anchor's.
     */
    fun shouldRearm(anchor: ChargeAnchor?, sample: TripSample): Boolean {
        if (anchor == null) return false
        if (PlugSignals.verdict(sample) == PlugVerdict.INSERTED) return false
        val a = anchor.socPercent ?: return false
        val s = sample.socPercent ?: return false
        // An equal level does not re-arm, and neither does an unreadable one on either side.
        return s > a
    }

    /** The kilometres between two odometer reads, or null if either is missing or not finite. */
    private fun odometerMovedKm(anchorKm: Double?, nowKm: Double?): Double? {
        val a = anchorKm ?: return null
        val n = nowKm ?: return null
        if (!a.isFinite() || !n.isFinite()) return null
        // A negative difference is not a distance.
        return (n - a).coerceAtLeast(0.0)
    }
}
