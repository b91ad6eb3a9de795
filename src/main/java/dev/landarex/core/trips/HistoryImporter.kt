package dev.landarex.core.trips

import dev.landarex.core.text.Trace
import kotlin.math.abs

/** Pure import planner: no I/O, no clock. */
object HistoryImporter {

    /**
     * A record is dropped as too short only when both its reported duration and its stamp span
     * fall under this.
     */
    private const val MIN_DURATION_SECONDS = 30L

    /** An own recorded trip starting this close to a car record is taken as the same trip. */
    const val PROXIMITY_MILLIS = 5 * 60_000L

    fun plan(
        records: List<CarTripRecord>,
        context: ImportContext,
        bookmarks: SessionBookmarkIndex = SessionBookmarkIndex.EMPTY,
    ): ImportPlan {
        val decisions = ArrayList<ImportDecision>(records.size)
        // The frontier starts at the incoming watermark and only moves forward, so the plan never
        // lowers it.
        var frontier = context.watermarkMillis
        // Each own trip can be upgraded by at most one car record in this call.
        val claimedOwnIds = HashSet<Long>()
        // Fresh claim state for this call.
        val bookmarkClaims = bookmarks.claims()

        // Process records in start order.
        for (record in records.sortedBy { it.startMillis }) {
            // The watermark advances past every record seen, imported or not.
            if (record.startMillis > frontier) {
                frontier = record.startMillis
            }
            // The frontier has already moved, so a skipped record still counts as seen.
            val reason = skipReason(record, context)
            if (reason != null) {
                decisions += ImportDecision.Skip(record, reason)
                continue
            }
            // Claim the bookmark matching the car's end stamp for the battery
            // levels and outside temperatures captured with the session.
            val claimed = bookmarkClaims.claimFor(record.endMillis)
            val energy = resolveEnergy(
                record = record,
                claimedBookmark = claimed,
                packCapacityKwh = context.packCapacityKwh,
            )
            val energyOnly = record.toTrip(energy, claimed)
            // Picks the nearest unclaimed own trip within five minutes of the record's start. With
            // own trips at +2 min and -4 min, the +2 min trip is chosen. On a tie, the earlier
            // entry in the list wins.
            val upgradeTarget = context.ownRecordedTrips
                .asSequence()
                .filterNot { (id, _) -> id in claimedOwnIds }
                .filter { (_, ownStart) -> abs(ownStart - record.startMillis) <= PROXIMITY_MILLIS }
                .minByOrNull { (_, ownStart) -> abs(ownStart - record.startMillis) }
            // An upgrade never produces a standing-drain record; only an insert can.
            if (upgradeTarget != null) {
                val (id, _) = upgradeTarget
                claimedOwnIds += id
                decisions += ImportDecision.Upgrade(record, id, energyOnly)
            } else {
                decisions += ImportDecision.Insert(
                    record = record,
                    trip = energyOnly,
                    standingDrain = standingDrainFor(record, energyOnly),
                )
            }
        }
        // With no record starting after the watermark, the watermark comes back unchanged,
        // including for an empty list.
        return ImportPlan(decisions, frontier)
    }

    /**
     * The first matching check sets the reason, so a deleted record reports DELETED_BY_CAR even if
     * it is also tombstoned or known.
     */
    private fun skipReason(record: CarTripRecord, context: ImportContext): SkipReason? = when {
        record.isDeleted -> SkipReason.DELETED_BY_CAR
        record.carId in context.tombstonedCarIds -> SkipReason.TOMBSTONED
        record.carId in context.knownCarIds -> SkipReason.ALREADY_IMPORTED
        // Either span reaching 30 s keeps the record. A duration of 0 with stamps 45 s apart is
        // imported.
        record.durationSeconds < MIN_DURATION_SECONDS && durationFromStamps(record) < MIN_DURATION_SECONDS ->
            SkipReason.TOO_SHORT
        // Only meaningful against a watermark that was actually set; with no
        // watermark no record is refused for starting early.
        context.watermarkMillis > 0L && record.startMillis <= context.watermarkMillis ->
            SkipReason.BELOW_WATERMARK
        else -> null
    }

    /** Span between the car's start and end epoch stamps, never negative. */
    private fun durationFromStamps(record: CarTripRecord): Long =
        (record.endEpochSeconds - record.startEpochSeconds).coerceAtLeast(0)

    /**
     * Only zero-distance trips yield a drain, reusing the trip's resolved energy and charge
     * levels.
     */
    private fun standingDrainFor(record: CarTripRecord, trip: TripRecord): StandingDrainRecord? {
        if (!record.isZeroDistance) return null
        return StandingDrainRecord(
            startMillis = record.startMillis,
            endMillis = record.endMillis,
            energyKwh = trip.energyKwh,
            socStartPercent = trip.socStartPercent,
            socEndPercent = trip.socEndPercent,
            carRecordId = record.carId,
        )
    }

    private fun resolveEnergy(
        record: CarTripRecord,
        claimedBookmark: SessionBookmark?,
        packCapacityKwh: Double?,
    ): TripEnergyResult {
        // A plausible car value is used even when a claimed bookmark could give an estimate.
        if (ImportedEnergyPlausibility.isPlausible(record.energyKwh, record.distanceKm)) {
            return TripEnergyResult(record.energyKwh, TripEnergySource.CAR_HISTORY)
        }
        val fallback = TripEnergy.socDrop(
            claimedBookmark?.socStartPercent,
            claimedBookmark?.socEndPercent,
            packCapacityKwh,
        )
        return if (fallback != null) {
            TripEnergyResult(fallback, TripEnergySource.CAR_HISTORY_REPLACED_BY_SOC)
        } else {
            // No plausible car value and no charge-level pair for an estimate:
            // leave the energy unknown rather than invent one.
            TripEnergyResult(null, null)
        }
    }

    /**
     * The note quotes the car's raw kWh and distance, not the resolved values.
     */
    private fun CarTripRecord.toTrip(energy: TripEnergyResult, claimedBookmark: SessionBookmark?): TripRecord {
        val note = when {
            energy.source == TripEnergySource.CAR_HISTORY_REPLACED_BY_SOC -> Trace(
                "car reported $energyKwh kWh over $distanceKm km; " +
                    "implausible, replaced by the charge-level estimate"
            )
            // No estimate could be formed; the trip is kept with a null kWh and
            // the reason is recorded where the trip is read.
            energy.source == null -> Trace(
                "car reported $energyKwh kWh over $distanceKm km; implausible " +
                    "and no charge-level pair to replace it"
            )
            else -> null
        }
        // A negative or non-finite distance is stored as null, and so is a duration of zero or
        // less.
        return TripRecord(
            startMillis = startMillis,
            endMillis = endMillis,
            distanceKm = distanceKm.takeIf { it.isFinite() && it >= 0.0 },
            energyKwh = energy.kwh,
            energySource = energy.source,
            socStartPercent = claimedBookmark?.socStartPercent,
            socEndPercent = claimedBookmark?.socEndPercent,
            outsideTempStartC = claimedBookmark?.outsideTempStartC,
            outsideTempEndC = claimedBookmark?.outsideTempEndC,
            source = TripSource.CAR_HISTORY,
            carRecordId = carId,
            carDurationSeconds = durationSeconds.takeIf { it > 0L },
            zeroDistanceDrain = isZeroDistance,
            trace = note,
        ).withDerivedConsumption()
    }

}
