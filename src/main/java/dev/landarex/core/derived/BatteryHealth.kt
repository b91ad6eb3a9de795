package dev.landarex.core.derived

import dev.landarex.core.charging.BatterySnapshot
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.energy.PackCapacity
import dev.landarex.core.text.Countable
import dev.landarex.core.text.say

/**
 * The battery's state-of-health over time: reported by the car itself where it exists, and
 * DERIVED from the driver's own charges where it does not.
 *
 * A derived figure needs a nominal capacity from `PackCapacity`; where none resolves, nothing is
 * derived and [healthSeries] returns [Gated.NotYet] rather than reporting a health that is not there.
 */
object BatteryHealth {

    /** Below two readings a trend cannot be drawn. */
    const val MIN_SNAPSHOTS_FOR_TREND: Int = 2

    /**
     * The minimum SOC swing (in percentage points) a session must span for its implied capacity to
     * be computed; a narrow swing is dominated by measurement noise.
     */
    const val MIN_RISE_POINTS = 5.0

    /** The accepted window for a DERIVED state-of-health, in percent of nominal capacity. */
    const val SOH_MIN_PERCENT: Double = 0.0
    /**
     * Both bounds are inclusive, so a derived health up to 10% above nominal is still kept.
     */
    const val SOH_MAX_PERCENT: Double = 110.0

    /**
     * The percent of nominal capacity an implied capacity represents, or null where there is no
     * implied capacity, no accepted nominal, or the result falls outside
     * [SOH_MIN_PERCENT]..[SOH_MAX_PERCENT].
     */
    fun derivedSohPercent(impliedKwh: Double?, nominalKwh: Double?): Double? {
        if (impliedKwh == null) return null
        // Where no nominal capacity is accepted, nothing is derived.
        val pack = PackCapacity.accept(nominalKwh) ?: return null
        // For example, 57 kWh implied on a 60 kWh pack gives 95.0.
        val percent = impliedKwh / pack * 100.0
        // A NaN percent fails the range test, so it also yields null.
        return percent.takeIf { it in SOH_MIN_PERCENT..SOH_MAX_PERCENT }
    }

    /**
     * The trend the health chart draws, oldest first.
     *
     * Car-reported values win wholesale where any exist; derived values are used only when no
     * snapshot carries a reported one, so the two bases are never mixed on one line.
     */
    fun healthSeries(snapshots: List<BatterySnapshot>, nominalKwh: Double?): Gated<List<HealthReading>> {
        // Even one snapshot with a car-reported value puts the whole series on the reported basis.
        val reported =
            snapshots.mapNotNull { snapshot ->
                snapshot.carReportedSohPercent?.let { percent ->
                    HealthReading(snapshot.atMillis, percent.toDouble(), HealthSource.CAR_REPORTED)
                }
            }

        // The derived fallback runs only when `reported` is empty. A single reported reading
        // therefore suppresses every derived one, and the result falls to NotYet even if many
        // derived points exist.
        val series =
            reported.ifEmpty {
                snapshots.mapNotNull { snapshot ->
                    derivedSohPercent(snapshot.impliedCapacityKwh, nominalKwh)?.let { percent ->
                        HealthReading(snapshot.atMillis, percent.toDouble(), HealthSource.DERIVED_FROM_CHARGES)
                    }
                }
            }

        if (series.size < MIN_SNAPSHOTS_FOR_TREND) {
            return Gated.NotYet(say(Countable.HEALTH_NEEDS_MORE_CHARGES, series.size, series.size, MIN_SNAPSHOTS_FOR_TREND))
        }
        // Sorting happens here, so the input snapshots may arrive in any order.
        return Gated.Available(series.sortedBy { it.atMillis })
    }

    /**
     * The pack capacity a charge implies: the kWh it added over the SOC swing, scaled to whole
     * percent.
     *
     * Null when any input is missing, the energy is not a positive finite number, or the swing is
     * below [MIN_RISE_POINTS].
     */
    fun impliedCapacityKwh(
        energyKwh: Double?,
        socStartPercent: Double?,
        socEndPercent: Double?,
    ): Double? {
        if (energyKwh == null || socStartPercent == null || socEndPercent == null) return null
        // This rejects NaN, infinities, zero and negative energy.
        if (energyKwh.isInfinite() || energyKwh.isNaN() || energyKwh <= 0.0) return null
        val delta = socEndPercent - socStartPercent
        // A falling or flat SOC gives a delta below the threshold and is rejected too. For
        // example, 30 kWh over 20% to 70% gives 50 points, which implies 60 kWh.
        if (delta < MIN_RISE_POINTS) return null
        return energyKwh / delta * 100.0
    }

    /**
     * One trend point for a completed charge, taken at its end, or null if the session lacks a SOC
     * start, SOC end or energy, or its SOC swing is below [MIN_RISE_POINTS].
     */
    fun snapshotFor(
        session: ChargingSession,
        odometerKm: Double?,
        capturedNominalKwh: Double?,
        reportedSohPercent: Double?,
    ): BatterySnapshot? {
        val socStart = session.socStartPercent ?: return null
        val socEnd = session.socEndPercent ?: return null
        val energy = session.energyKwh ?: return null
        // This repeats the swing check but not the energy check. A session with zero, negative or
        // non-finite energy still yields a snapshot whose implied capacity is null.
        if (socEnd - socStart < MIN_RISE_POINTS) return null

        // The point is timed at the session's end, not its start.
        return BatterySnapshot(
            atMillis = session.endMillis,
            odometerKm = odometerKm,
            socStartPercent = socStart,
            socEndPercent = socEnd,
            energyAddedKwh = energy,
            // Computed from this charge's own SOC swing.
            impliedCapacityKwh = impliedCapacityKwh(energy, socStart, socEnd),
            carReportedSohPercent = reportedSohPercent,
            batteryTempAvgC = session.batteryTempAvgC,
            // An unsaved session (id 0) has no key.
            sessionId = session.id.takeIf { it != 0L },
        )
    }
}
