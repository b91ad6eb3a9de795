package dev.landarex.core.trips

import dev.landarex.core.text.Trace

/**
 * Decides what a trip that has a baseline but no close becomes, from the newest live snapshot durably
 * on disk.
 */
object TripReconciler {

    /** Power came back this soon after the snapshot to resume the trip instead of closing it. */
    const val RESUME_WINDOW_MILLIS: Long = 300_000

    /** The longest unwatched span between the trip's start and the snapshot that may still be closed as a trip. */
    const val UNWATCHABLE_WINDOW_MILLIS: Long = 86_400_000

    fun reconcile(
        trip: OpenTrip?,
        record: LiveStateRecord?,
        nowMillis: Long,
        batteryCapacityKwh: Double? = null,
    ): Reconciliation {
        if (trip == null) return Reconciliation.NothingOpen
        if (record == null) {
            return Reconciliation.Discarded("no live snapshot to close the trip at")
        }

        val silence = nowMillis - record.atMillis
        // The range is inclusive. A snapshot 4 min old resumes the trip and one 6 min old is
        // closed. A negative silence, with the snapshot after now, never resumes and falls through
        // to the close checks.
        if (silence in 0..RESUME_WINDOW_MILLIS) {
            return Reconciliation.Resume(
                OpenTrip(
                    startMillis = trip.startMillis,
                    odometerStartKm = trip.odometerStartKm,
                    odometerStartFence = trip.odometerStartFence,
                    socStartPercent = trip.socStartPercent,
                    outsideTempStartC = trip.outsideTempStartC,
                    lifetimeEnergyStartKwh = trip.lifetimeEnergyStartKwh,
                    coverageComplete = false,
                ),
            )
        }

        // A span of 90,000,000 ms exceeds the 24 h limit, and integer division reports it as 25 h.
        val covered = record.atMillis - trip.startMillis
        if (covered <= 0L) return Reconciliation.Discarded("live snapshot predates the open trip")
        if (covered > UNWATCHABLE_WINDOW_MILLIS) {
            return Reconciliation.Discarded("window of ${covered / 3_600_000} h was never watched")
        }

        val end = record.asEndSample()
        val measuredKm = TripDistance.betweenEndpoints(
            trip.odometerStartKm,
            trip.odometerStartFence,
            end.odometerKm,
            end.odometerFence,
        )
        val energy = TripEnergy.forTrip(
            trip.lifetimeEnergyStartKwh,
            end.lifetimeEnergyKwh,
            trip.socStartPercent,
            end.socPercent,
            batteryCapacityKwh,
        )

        // Nothing measurable is left to keep.
        if (measuredKm == null && energy.kwh == null) {
            // A trip with only one of distance or energy measured is still kept.
            return Reconciliation.Discarded("neither distance nor energy could be measured")
        }

        // The trip ends at the snapshot's time rather than now, since nothing was watched after
        // the snapshot.
        return Reconciliation.Closed(
            TripRecord(
                startMillis = trip.startMillis,
                endMillis = record.atMillis,
                distanceKm = measuredKm,
                energyKwh = energy.kwh,
                energySource = energy.source,
                socStartPercent = trip.socStartPercent,
                socEndPercent = end.socPercent,
                outsideTempStartC = trip.outsideTempStartC,
                outsideTempEndC = null,
                source = TripSource.OWN_RECORDING,
                trace = Trace("closed from the last live snapshot after a power cut"),
            ).withDerivedConsumption(),
        )
    }
}
