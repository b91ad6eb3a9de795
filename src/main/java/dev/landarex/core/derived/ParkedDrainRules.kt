package dev.landarex.core.derived

import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.energy.PackCapacity
import kotlin.math.abs

/**
 * The pure domain rules behind parked-drain sessions: thresholds and the checks
 * that use them.
 */
object ParkedDrainRules {
    /** Window after a wake within which the settled SoC reading is taken. */
    const val WAKE_SETTLE_MILLIS: Long = 120_000

    /**
     * Slack around the reference time within which a point-stamped charge counts
     * as inside a park.
     */
    const val POINT_STAMPED_SLACK_MILLIS: Long = 5 * 60_000L

    /** Shortest stop worth recording. */
    const val MIN_DURATION_MILLIS: Long = 15 * 60_000L

    /** A wake shorter than this is merged into the preceding park ([mergeShortWake]). */
    const val MERGE_IGNITION_MILLIS: Long = 10 * 60_000L

    /** Odometer change tolerated within a single park. */
    const val MAX_ODOMETER_DRIFT_KM = 1.5

    /**
     * A park that claims more SoC lost than [LOSS_BASE_POINTS] +
     * [LOSS_PER_HOUR_POINTS] per hour is rejected as impossible.
     */
    const val LOSS_BASE_POINTS = 3.0
    /**
     * For example, a 10 h park may lose at most 3 + 10 × 1 = 13 points.
     */
    const val LOSS_PER_HOUR_POINTS = 1.0

    /** Upper bound on a park's duration (60 days). */
    const val MAX_DURATION_MILLIS: Long = 60L * 24 * 60 * 60 * 1000

    /** Total weighted hours below which no drain rate is reported. */
    const val MIN_TOTAL_HOURS_FOR_RATE = 24.0

    /** A park shorter than this is excluded from the rate, together with its hours. */
    const val MIN_SESSION_HOURS_FOR_RATE = 3.0

    /** SoC rise tolerated as rounding noise before a park is rejected. */
    const val SOC_RISE_NOISE_POINTS = 1.0

    /**
     * The smallest SoC value within [WAKE_SETTLE_MILLIS] after [wakeMillis], or
     * null when no reading falls in that window.
     */
    fun endSocFromWake(readings: List<Pair<Long, Double>>, wakeMillis: Long): Double? =
        readings
            .filter { (at, _) -> at - wakeMillis in 0..WAKE_SETTLE_MILLIS }
            .minByOrNull { it.second }
            ?.second

    /** kWh given up by [session], resolved via [PackCapacity]. */
    fun energyLostKwh(session: ParkedSession, capacityKwh: Double?): Double? =
        PackCapacity.socDeltaToKwh(session.socStartPercent - session.socEndPercent, PackCapacity.accept(capacityKwh))

    /**
     * Whether [charge] happened during [session]. A point-stamped charge matches
     * within the slack of [nowMillis] or strictly between the park start and
     * [nowMillis]; an interval matches by overlap.
     */
    fun insidePark(charge: ChargingSession, session: ParkedSession, nowMillis: Long): Boolean {
        if (charge.isPointStamped) {
            // Point-stamped charges match by time rather than overlap. They count if within five
            // minutes of nowMillis either side, or if they start after the park start and before
            // nowMillis.
            return abs(charge.startMillis - nowMillis) <= POINT_STAMPED_SLACK_MILLIS ||
                charge.startMillis in (session.startMillis + 1) until nowMillis
        }
        // The overlap test is strict. A charge ending exactly at the park start, or starting
        // exactly at its end, does not count.
        return charge.endMillis > session.startMillis && charge.startMillis < session.endMillis
    }

    /**
     * A short wake (under [MERGE_IGNITION_MILLIS]) extends [session] instead of
     * opening a new one: the end time, end SoC and end odometer are taken from the
     * wake and the wake count grows by one. Returns null when the wake is too long
     * or the odometer moved beyond [MAX_ODOMETER_DRIFT_KM].
     */
    fun mergeShortWake(
        session: ParkedSession,
        wakeStartMillis: Long,
        wakeEndMillis: Long,
        endSocPercent: Double,
        endOdometerKm: Double?,
    ): ParkedSession? {
        // Only the wake length decides here. A wake of exactly ten minutes is already too long.
        if (wakeEndMillis - wakeStartMillis >= MERGE_IGNITION_MILLIS) return null
        val startOdometerKm = session.odometerStartKm
        // Drift is measured from the park's start odometer, so small moves across several merged
        // wakes add up. A missing reading on either side skips the check.
        if (startOdometerKm != null && endOdometerKm != null &&
            endOdometerKm - startOdometerKm > MAX_ODOMETER_DRIFT_KM
        ) return null // a park that moved is not one stop
        // A wake without an odometer reading keeps the previous end odometer. Start time, start
        // SoC and start odometer stay unchanged.
        return session.copy(
            endMillis = wakeEndMillis,
            socEndPercent = endSocPercent,
            odometerEndKm = endOdometerKm ?: session.odometerEndKm,
            wakeCount = session.wakeCount + 1,
        )
    }

    /**
     * Drops self-contradicting sessions: null means "keep". [atMillis] is the
     * reference time used to match point-stamped charges.
     */
    fun reject(
        session: ParkedSession,
        chargesInWindow: List<ChargingSession>,
        atMillis: Long = session.endMillis,
    ): ParkRejection? {
        val duration = session.endMillis - session.startMillis
        // Checks run in order and the first failing one is reported. A session that is both too
        // short and charged is reported as TOO_SHORT.
        if (duration <= 0) return ParkRejection.DURATION_NOT_POSITIVE
        if (duration > MAX_DURATION_MILLIS) return ParkRejection.DURATION_ABSURD
        if (duration < MIN_DURATION_MILLIS) return ParkRejection.TOO_SHORT
        // A NaN or infinite SoC is rejected before any arithmetic uses it.
        if (!session.socStartPercent.isFinite() || !session.socEndPercent.isFinite()) {
            return ParkRejection.SOC_UNKNOWN
        }
        if (chargesInWindow.any { insidePark(it, session, atMillis) }) return ParkRejection.CHARGE_INSIDE
        val droppedPoints = session.socStartPercent - session.socEndPercent
        // A rise of up to one point passes as rounding. For example, 80 to 80.8 is kept, while 80
        // to 81.5 is rejected.
        if (-droppedPoints > SOC_RISE_NOISE_POINTS) return ParkRejection.SOC_ROSE
        val odometerStart = session.odometerStartKm
        val odometerEnd = session.odometerEndKm
        // Only forward drift rejects. A lower end odometer passes this check.
        if (odometerStart != null && odometerEnd != null &&
            (odometerEnd - odometerStart) > MAX_ODOMETER_DRIFT_KM
        ) return ParkRejection.CAR_MOVED
        // Physical cap on the SoC loss over the park's duration.
        val maxDrop = session.durationHours * LOSS_PER_HOUR_POINTS + LOSS_BASE_POINTS
        if (droppedPoints > maxDrop) return ParkRejection.LOSS_IMPOSSIBLE
        return null
    }
}
