package dev.landarex.core.trips

import dev.landarex.core.text.Trace

/**
 * Turns a live stream of [TripSample]s into closed [TripRecord]s: a trip opens
 * when the detector reports driving and closes on the first sample it reports
 * as not driving.
 */
class TripSegmenter(private val detector: DriveDetector = DriveDetector(),
                    private val packCapacityKwh: () -> Double? = { null }) {

    private var open: OpenTrip? = null
    /** The most recent sample, used for live progress. */
    private var lastSample: TripSample? = null
    /** Distance across odometer gaps within the open trip. */
    private var accumulator = OdometerAccumulator()

    private fun accumulate(s: TripSample) {
        accumulator.accept(s.odometerKm, s.odometerFence, s.odometerHeld)
    }

    private fun close(trip: OpenTrip, end: TripSample): TripRecord? {
        // The end sample is folded in before distance is read, so the last odometer step counts
        // toward the trip.
        accumulate(end)
        // Prefer the gap-bridged distance; fall back to the trip's endpoints.
        val distanceKm = accumulator.distanceKm()
            ?: TripDistance.betweenEndpoints(
                trip.odometerStartKm, trip.odometerStartFence,
                // A held odometer value is not this trip's end.
                if (end.odometerHeld) null else end.odometerKm,
                if (end.odometerHeld) null else end.odometerFence,
            )
        val energy = TripEnergy.forTrip(
            trip.lifetimeEnergyStartKwh,
            end.lifetimeEnergyKwh,
            trip.socStartPercent,
            end.socPercent,
            packCapacityKwh(),
        )

        // A trip with neither distance nor energy yields no record. The caller still clears it, so
        // it never stays open.
        if (distanceKm == null && energy.kwh == null) return null

        val notes = buildList {
            if (accumulator.gapCount > 0) {
                add("odometer gapped ${accumulator.gapCount}x; distance is a lower bound")
            }
            if (!trip.coverageComplete) add("resumed after a process restart")
            if (detector.usingFallback) add("drive state from gear/speed fallback")
        }

        return TripRecord(
            startMillis = trip.startMillis,
            endMillis = end.atMillis,
            distanceKm = distanceKm,
            energyKwh = energy.kwh,
            energySource = energy.source,
            socStartPercent = trip.socStartPercent,
            socEndPercent = end.socPercent,
            // Temperature is read at the trip's edges.
            outsideTempStartC = trip.outsideTempStartC,
            outsideTempEndC = end.outsideTempC,
            source = TripSource.OWN_RECORDING,
            trace = Trace.of(*notes.toTypedArray()),
        ).withDerivedConsumption()
    }

    /**
     * Close the open trip at [endSample], for when no further sample will
     * arrive for [onSample] to see. Returns the finished record, or null if
     * there was no open trip or it had neither distance nor energy.
     */
    fun closeAt(endSample: TripSample): TripRecord? {
        val t = open ?: return null
        val ended = close(t, endSample)
        // Cleared even when close returns null, so a dropped trip cannot be closed twice.
        open = null
        accumulator = OdometerAccumulator()
        return ended
    }

    /**
     * The trip currently running, if any. A fresh process has none — see
     * [resume].
     */
    val openTrip: OpenTrip?
        get() = open

    /**
     * Running totals for the open trip: energy from the lifetime counter since
     * the trip's start and distance from the accumulator. [LiveProgress.NONE]
     * when no trip is open.
     */
    fun liveProgress(): LiveProgress {
        val t = open ?: return LiveProgress.NONE
        val last = lastSample
        val energyKwh = TripEnergy.counterDelta(t.lifetimeEnergyStartKwh, last?.lifetimeEnergyKwh)
        val distanceKm = accumulator.distanceKm()
        // Elapsed time is the last sample's time minus the start, clamped at zero. After resume
        // with no sample yet, it is 0.
        return LiveProgress(
            distanceKm = distanceKm,
            energyKwh = energyKwh,
            durationMillis = ((last?.atMillis ?: t.startMillis) - t.startMillis).coerceAtLeast(0L),
            openTripStartMillis = t.startMillis,
            coversWholeSession = t.coverageComplete,
        )
    }

    fun onSample(sample: TripSample): TripEvent {
        val driving = detector.isDriving(sample)
        // Kept even when drive state is unknown, so live progress reflects the newest reading.
        lastSample = sample
        val current = open

        return when {
            // Can't tell: keep folding distance into an open trip, change nothing else.
            driving == null -> {
                // With no trip open there is nothing to fold into. Samples before a trip opens
                // never reach the accumulator.
                if (current != null) accumulate(sample)
                TripEvent.None
            }

            // Moving out of nothing: open a trip.
            driving && current == null -> {
                val trip = OpenTrip.openedAt(sample)
                    .also { open = it }
                // A fresh accumulator per trip keeps distance and gap counts from carrying over
                // from the previous trip.
                accumulator = OdometerAccumulator()
                accumulate(sample)
                TripEvent.Opened(trip)
            }

            driving && current != null -> {
                // The open trip is replaced on every driving sample by what backfillFrom returns.
                open = current.backfillFrom(sample)
                accumulate(sample)
                TripEvent.None
            }

            // Stopped with a trip open: close it.
            current != null -> {
                val record = close(current, sample)
                open = null
                accumulator = OdometerAccumulator()
                if (record == null) TripEvent.None else TripEvent.Closed(record)
            }

            else -> TripEvent.None
        }
    }

    /**
     * Adopt an open trip this process did not start. The accumulator starts
     * fresh and there is no last sample yet.
     */
    fun resume(openTrip: OpenTrip) {
        open = openTrip
        accumulator = OdometerAccumulator()
        // Cleared so progress never mixes in a sample taken before the adopted trip.
        lastSample = null
    }
}
