package dev.landarex.trips

import android.util.Log

import dev.landarex.core.derived.ConsumptionWindows
import dev.landarex.core.derived.ParkStartCapture
import dev.landarex.core.derived.ParkedDrainRules
import dev.landarex.core.derived.ParkedSession
import dev.landarex.core.poll.VehicleState
import dev.landarex.core.trips.ConsumptionSample
import dev.landarex.core.trips.HistoryLivenessRules
import dev.landarex.core.trips.InProgressSession
import dev.landarex.core.trips.LiveProgress
import dev.landarex.core.trips.LiveStateRecord
import dev.landarex.core.trips.LiveStateWriteGate
import dev.landarex.core.trips.Reconciliation
import dev.landarex.core.trips.RoutePoint
import dev.landarex.core.trips.SessionBookmarkRules
import dev.landarex.core.trips.TripEvent
import dev.landarex.core.trips.TripReconciler
import dev.landarex.core.trips.TripRecordingMode
import dev.landarex.core.trips.TripSample
import dev.landarex.core.trips.TripSegmenter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

/**
 * Orchestrates trip recording and charge detection on top of the core:
 * adapts snapshots to the core's [TripSample], runs state reconciliation on
 * (re)start, buffers route points for batched inserts, and wires the trip
 * segmenter, the charge detector, and the parked-drain tracker to storage.
 */
internal class TripsRecorder(
    private val store: HistoryStore,
    private val settings: TripsSettings,
    private val bookmarks: SessionBookmarkStore,
    private val journal: DecisionJournal,
    private val detector: ChargeDetector,
) {
    /**
     * A lambda is passed so the segmenter reads the current capacity setting each time, not the
     * value at construction.
     */
    private val segmenter = TripSegmenter(
        packCapacityKwh = { settings.packCapacityKwh },
    )
    private val routeBuffer = mutableListOf<RoutePoint>()

    /** Dedup state for the live snapshot (see [LiveStateWriteGate]). */
    private val liveStateGate = LiveStateWriteGate()

    /**
     * Time the in-progress bookmark was last written. An unchanged bookmark is
     * rewritten at most once every 15 s; a changed charge level or outside
     * temperature is written right away.
     */
    private var inProgressWrittenAtMillis: Long = Long.MIN_VALUE

    /** Latest in-progress session held back by the 15 s limit, or null once written. */
    private var unsavedBookmark: InProgressSession? = null

    /**
     * Identifier of this recorder's process instance, stamped into every
     * sample produced by [samples].
     */
    internal val processId: Long = System.nanoTime()

    /**
     * Identifier of the current ignition session: 0 until the first sample of
     * the process, advanced on the first sample and after a gap of more than
     * five minutes between samples.
     */
    private var ignitionSessionId: Long = 0L

    val currentIgnitionSessionId: Long
        get() = ignitionSessionId

    private var lastSampleAtMillis: Long? = null

    /** Starts a new ignition session on the first sample or after a gap of more than five minutes. */
    private fun advanceIgnitionSession(sample: TripSample) {
        val previous = lastSampleAtMillis
        // For example, samples at 0 and 300_000 ms stay in one session because the gap must exceed
        // five minutes. A sample at 300_001 starts a new session.
        if (previous == null || sample.atMillis - previous > 5 * 60_000L) ignitionSessionId++
        lastSampleAtMillis = sample.atMillis
    }

    /** Last stored consumption sample, compared against the next candidate. */
    private var lastConsumptionSample: ConsumptionSample? = null

    /** Start time of the segmenter's open trip, or null. */
    val openTripStartMillis: Long? get() = segmenter.openTrip?.startMillis

    /** Running totals of the open trip, or null outside one. */
    fun liveProgress(): LiveProgress = segmenter.liveProgress()

    /** Queues a route point; flushed in [ROUTE_BATCH] batches. */
    fun offerRoutePoint(point: RoutePoint) {
        routeBuffer += point
        // Storage is written in batches of ROUTE_BATCH points. Any remainder waits for the next
        // full batch or an explicit flush.
        if (routeBuffer.size >= ROUTE_BATCH) flushRoutePoints()
    }

    /** Writes buffered route points to storage; storage failures are logged, not thrown. */
    fun flushRoutePoints() {
        if (routeBuffer.isEmpty()) return
        // The batch is copied and the buffer cleared before the insert, so a failed insert drops
        // these points once instead of retrying them on every later flush.
        val batch = routeBuffer.toList()
        routeBuffer.clear()
        runCatching { store.insertRoutePoints(batch) }
            .onFailure { Log.w(TAG, "route flush failed; ${batch.size} points lost", it) }
    }

    /**
     * Processes one sample. Runs charge detection first, then the detector's
     * start-up catch-up for the first few samples, then trip recording, the
     * live state, the bookmark, consumption sampling and park tracking. Each
     * step is isolated so a failure in one never blocks the others.
     */
    suspend fun onSample(sample: TripSample) {
        // This runs before every other step, so consumption sampling on this same sample already
        // sees the new session id.
        advanceIgnitionSession(sample)
        runCatching { detector.onSample(sample) }
            .onFailure { Log.w(TAG, "charge detection failed", it) }
        // The counter drops whether or not the catch-up succeeds, so catch-up runs on at most the
        // first four samples.
        if (catchUpRetriesLeft > 0) {
            catchUpRetriesLeft--
            runCatching { detector.runCatchUp(sample) }
                .onFailure { Log.w(TAG, "start-up catch-up failed", it) }
        }
        runCatching { recordTripProgress(sample) }.onFailure { Log.w(TAG, "trip recording failed", it) }
        runCatching { recordLiveState(sample) }.onFailure { Log.w(TAG, "live state write failed", it) }
        runCatching { recordSessionBookmark(sample) }
            .onFailure { Log.w(TAG, "bookmark write failed", it) }
        runCatching { recordConsumptionSample(sample) }
            .onFailure { Log.w(TAG, "consumption sample failed", it) }
        runCatching { advancePendingPark(sample) }
            .onFailure { Log.w(TAG, "park tracking failed", it) }
    }

    /**
     * Collects charge readings for a park recovered at start-up and stores the
     * park once the charge level has had two minutes to settle after the wake.
     */
    private fun advancePendingPark(sample: TripSample) {
        val pending = pendingPark ?: return
        sample.socPercent?.let { pending.readings += sample.atMillis to it }
        // For example, with a wake at 1_000_000 ms, a sample at 1_119_999 only adds its reading
        // and one at 1_120_000 finalizes. The finalizing sample's own reading is already included.
        if (sample.atMillis - pending.wakeMillis < 120_000L) return
        // The pending park is cleared before anything below can fail, so a failure drops it once
        // instead of repeating on every sample.
        pendingPark = null
        val endSoc = ParkedDrainRules.endSocFromWake(pending.readings, pending.wakeMillis)
        if (endSoc == null) {
            journal.record("park", "no settled charge level after the wake; nothing recorded")
            return
        }
        // The check below looks at sessions from five minutes before the park start to five
        // minutes after this sample.
        val recovered = ParkedSession(
            startMillis = pending.startMillis,
            endMillis = pending.wakeMillis,
            socStartPercent = pending.socStart,
            socEndPercent = endSoc,
            energyLostKwh = null,
            odometerStartKm = pending.odometerStartKm,
            odometerEndKm = sample.odometerKm,
            outsideTempAvgC = sample.outsideTempC,
            startCapture = ParkStartCapture.RECOVERED_FROM_BOOKMARK,
        )
        // Final check against the sessions around the park window before it is stored.
        val reason = ParkedDrainRules.reject(
            recovered,
            store.sessions(pending.startMillis - 5 * 60_000L, sample.atMillis + 5 * 60_000L),
            pending.wakeMillis,
        )
        if (reason != null) {
            journal.record("park", "not a park: $reason")
            return
        }
        // Energy lost is computed only for parks that passed the check. Until here it is null.
        val energyLost = ParkedDrainRules.energyLostKwh(recovered, settings.packCapacityKwh)
        val parked = recovered.copy(energyLostKwh = energyLost)

        // A short wake within ten minutes of the previous park extends that park
        // instead of starting a new one.
        val prior = store.lastParkedSession()
        // The merge is used only if this park started less than ten minutes after the previous one
        // ended. For example, a previous end at 0 with a start at 599_999 merges, and a start at
        // 600_000 is inserted as a new park.
        val target = prior?.let { previous ->
            ParkedDrainRules.mergeShortWake(
                previous, previous.endMillis, parked.endMillis, parked.socEndPercent, parked.odometerEndKm,
            )?.takeIf { parked.startMillis - previous.endMillis < 600_000L }
        }
        if (target != null) {
            // Energy lost is recomputed over the merged span, not taken from the shorter park.
            store.updateParkedSession(target.copy(energyLostKwh = ParkedDrainRules.energyLostKwh(target, settings.packCapacityKwh)))
            journal.record("park", "merged a short wake into park ${target.id}")
            return
        }
        val id = store.insertParkedSession(parked)
        // The point count is the start charge level minus the end charge level.
        journal.record("park", "park $id: ${"%.1f".format(parked.durationHours)} h, ${parked.socStartPercent - parked.socEndPercent} points")
    }

    /** Number of remaining samples on which the detector's start-up catch-up still runs. */
    private var catchUpRetriesLeft = 4

    /**
     * A park recovered at start-up from the last live state, stored once the
     * charge level has settled after the wake.
     */
    private var pendingPark: PendingPark? = null

    data class PendingPark(
        val startMillis: Long,
        val socStart: Double,
        val odometerStartKm: Double?,
        val wakeMillis: Long,
        val readings: MutableList<Pair<Long, Double>> = mutableListOf(),
    )

    private fun recordConsumptionSample(sample: TripSample) {
        // Held odometer readings are not sampled.
        if (sample.odometerHeld) return
        /**
         * A sample missing either reading is skipped and leaves the last stored sample unchanged.
         */
        val odometerKm = sample.odometerKm ?: return
        val lifetimeKwh = sample.lifetimeEnergyKwh ?: return
        if (!ConsumptionWindows.shouldSample(lastConsumptionSample, odometerKm, ignitionSessionId)) return
        val candidate = ConsumptionSample(
            atMillis = sample.atMillis,
            odometerKm = odometerKm,
            lifetimeEnergyKwh = lifetimeKwh,
            socPercent = sample.socPercent,
            ignitionSessionId = ignitionSessionId,
        )
        /**
         * The last sample is updated only after a successful insert, so a failed insert leaves the
         * previous sample as the comparison point.
         */
        store.insertConsumptionSample(candidate)
        lastConsumptionSample = candidate
    }

    private fun recordLiveState(sample: TripSample) {
        val state = LiveStateRecord.of(sample)
        val openTrip = segmenter.openTrip
        // A trip opened on this sample is always written, whatever the gate says.
        val openedTrip = openTrip?.startMillis == sample.atMillis
        // Because && short-circuits, the gate is not consulted at all when a trip opened on this
        // sample.
        if (!openedTrip && !liveStateGate.shouldWrite(state)) return
        store.writeLiveState(state, openTrip)
    }

    /**
     * See [inProgressWrittenAtMillis]. A session is started when the power
     * state is 2 or the speed is positive; once started, every sample extends it.
     */
    private fun recordSessionBookmark(sample: TripSample) {
        // A missing speed counts as 0.
        val drivingFix = sample.powerState == 2 ||
            (sample.speedKmh ?: 0.0) > 0.0
        val previous = bookmarks.inProgress
        // With no session in progress, a non-driving sample neither starts one nor writes
        // anything.
        if (!drivingFix && previous == null) return
        // A new session starts at this sample's time.
        val next = (previous ?: InProgressSession(sample.atMillis)).advancedTo(sample)
        // Long.MIN_VALUE marks "never written". It needs its own check because atMillis -
        // Long.MIN_VALUE overflows to a negative value for positive times, so the timer would
        // never come due.
        val timerDue = inProgressWrittenAtMillis == Long.MIN_VALUE ||
            sample.atMillis - inProgressWrittenAtMillis >= 15_000L
        val materialChange = previous == null ||
            previous.socEndPercent != next.socEndPercent ||
            previous.outsideTempEndC != next.outsideTempEndC
        if (!timerDue && !materialChange) {
            unsavedBookmark = next
            return
        }
        bookmarks.inProgress = next
        unsavedBookmark = null
        inProgressWrittenAtMillis = sample.atMillis
    }

    private fun recordTripProgress(sample: TripSample) {
        // Trips are recorded only in own-recording mode.
        if (settings.historyLiveness.mode() != TripRecordingMode.OWN_RECORDING) return
        when (val event = segmenter.onSample(sample)) {
            is TripEvent.Opened -> {
                journal.record("trip", "opened at ${event.baseline.startMillis}")
            }
            is TripEvent.Closed -> {
                flushRoutePoints()
                val id = store.insertTrip(event.trip)
                // Route points are attached using the id assigned by the insert.
                store.attachRoutePoints(event.trip.copy(id = id))
                // The trip is stored; drop the open-trip marker so it is not
                // reconstructed and inserted again.
                store.clearOpenTripMarker()
                // Feed the drive into the history liveness, with the trip end
                // measured against the history file's modification time.
                settings.historyLiveness = HistoryLivenessRules.onDrivingSession(
                    settings.historyLiveness,
                    event.trip.distanceKm,
                    event.trip.endMillis ?: sample.atMillis,
                    settings.historyFileModifiedAtMillis
                        ?.let { modifiedAt -> (event.trip.endMillis ?: sample.atMillis) - modifiedAt },
                )
                journal.record("trip", "closed trip ${id}: ${event.trip.distanceKm ?: "unknown"} km, ${event.trip.energyKwh ?: "unknown"} kWh")
            }
            TripEvent.None -> Unit
        }
    }

    /** Called when collection stops, so partial state survives a clean shutdown. */
    fun onShutdown() {
        // Buffered route points are written first. The bookmark is rewritten only when a session
        // is in progress.
        flushRoutePoints()
        // Rewrite the in-progress bookmark so its latest state is stored.
        (unsavedBookmark ?: bookmarks.inProgress)?.let { bookmarks.inProgress = it }
        unsavedBookmark = null
    }

    /**
     * State reconciliation, run before subscribing to samples: promotes a stale
     * in-progress session, reconciles a trip left open by an earlier process,
     * and opens a pending park from the last live state. Each step is isolated
     * so a failure in one never blocks the others.
     */
    fun reconcileBeforeSubscribing(nowMillis: Long) {
        // The steps run in a fixed order: bookmark promotion, then trip reconciliation, then park
        // recovery.
        runCatching { promoteStaleSession(nowMillis) }.onFailure { Log.w(TAG, "bookmark promotion failed", it) }
        runCatching { reconcileOpenTrip(nowMillis) }.onFailure { Log.w(TAG, "trip reconciliation failed", it) }
        runCatching { openPendingPark(nowMillis) }.onFailure { Log.w(TAG, "park recovery failed", it) }
    }

    /**
     * Opens a pending park from the last live state when it has a charge level
     * and is at least 15 minutes old.
     */
    private fun openPendingPark(nowMillis: Long) {
        // Only the stored snapshot is used here; the open trip is ignored.
        val state = store.readLiveState()?.first ?: return
        val soc = state.socPercent ?: return
        // For example, live state written at 0 gives no park at 899_999 ms and a pending park at
        // 900_000 ms. The wake time is the current time.
        if (nowMillis - state.atMillis < 15 * 60_000L) return
        pendingPark = PendingPark(state.atMillis, soc, state.odometerKm, nowMillis)
    }

    private fun promoteStaleSession(nowMillis: Long) {
        val bookmark = SessionBookmarkRules.INSTANCE.promoteIfStale(bookmarks.inProgress, nowMillis) ?: return
        // The bookmark is cleared only after it has been added successfully.
        if (!bookmarks.add(bookmark, nowMillis)) {
            // Keep the session in progress rather than losing it.
            journal.record("bookmark", "could not store the promoted session; kept in progress")
            return
        }
        bookmarks.inProgress = null
        journal.record("bookmark", "promoted the session ending at ${bookmark.endMillis}")
    }

    private fun reconcileOpenTrip(nowMillis: Long) {
        // Nothing is reconciled when no live state is stored.
        val (state, openTrip) = store.readLiveState() ?: return
        when (val outcome = TripReconciler.reconcile(
            openTrip,
            state,
            nowMillis,
            settings.packCapacityKwh,
        )) {
            Reconciliation.NothingOpen -> Unit
            is Reconciliation.Resume -> {
                segmenter.resume(outcome.resumed)
                // The live state is rewritten with the resumed trip as its open trip.
                store.writeLiveState(state, outcome.resumed)
                journal.record("trip", "resumed the drive that started at ${outcome.resumed.startMillis}")
            }
            is Reconciliation.Closed -> {
                val id = store.insertTrip(outcome.trip)
                store.attachRoutePoints(outcome.trip.copy(id = id))
                store.clearOpenTripMarker()
                journal.record("trip", "closed trip $id from the last live snapshot: ${outcome.trip.distanceKm ?: "unknown"} km, ${outcome.trip.energyKwh ?: "unknown"} kWh")
            }
            is Reconciliation.Discarded -> {
                store.clearOpenTripMarker()
                journal.record("trip", "discarded an open trip: ${outcome.reason}")
            }
        }
    }

    /** Maps vehicle states to trip samples stamped with [processId]. */
    fun samples(state: Flow<VehicleState>): Flow<TripSample> =
        TripSampleFlow(VehicleSnapshotFlow(state).filterNotNull(), this)

    companion object {
        const val ROUTE_BATCH = 40

        const val TAG = "TripsRecorder"
    }
}
