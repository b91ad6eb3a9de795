package dev.landarex.trips

import android.content.Context
import android.util.Log

import dev.landarex.core.charging.ChargeEnergySource
import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.charging.CurvePoint
import dev.landarex.core.derived.BatteryHealth
import dev.landarex.core.derived.ChargeTimeModel
import dev.landarex.core.derived.ConsumptionWindows
import dev.landarex.core.derived.DrainRate
import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.HealthReading
import dev.landarex.core.derived.LearnedShape
import dev.landarex.core.derived.LifetimeAggregates
import dev.landarex.core.derived.LifetimeTotals
import dev.landarex.core.derived.ParkedDrainAggregate
import dev.landarex.core.derived.ParkedSession
import dev.landarex.core.derived.TempConsumptionChart
import dev.landarex.core.derived.TemperatureConsumption
import dev.landarex.core.derived.TimeToTarget
import dev.landarex.core.derived.TripConsumption
import dev.landarex.core.energy.PackModel
import dev.landarex.core.energy.PackModels
import dev.landarex.core.poll.VehicleState
import dev.landarex.core.tariff.Pricing
import dev.landarex.core.tariff.RepricingReport
import dev.landarex.core.tariff.RepricingRequest
import dev.landarex.core.tariff.TariffPeriod
import dev.landarex.core.tariff.TariffTimeline
import dev.landarex.core.tariff.TripPricingRule
import dev.landarex.core.trips.CounterTotals
import dev.landarex.core.trips.LiveProgress
import dev.landarex.core.trips.ResettableCounter
import dev.landarex.core.trips.RoutePoint
import dev.landarex.core.trips.RouteStatistics
import dev.landarex.core.trips.StandingDrainRecord
import dev.landarex.core.trips.TripRecord

import java.io.File
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Wires the history store, the recorders, pricing, sync, export and backup
 * together, and exposes start/stop, the status flow, and the queries and
 * commands behind the history screens.
 */
class TripsFeature(
    context: Context,
    private val scope: CoroutineScope,
    appVersion: String,
) {
    private val database = HistoryDatabase(context)
    val store = HistoryStore(database)

    val settings = TripsSettings(store)
    private val journal = DecisionJournal(File(context.filesDir, "trips-decisions.log"))
    private val bookmarks = SessionBookmarkStore(File(context.filesDir, "session-bookmarks"))
    private val curves = CurveBufferStore(File(context.filesDir, "curve-buffers"))

    private val appContext = context.applicationContext

    /**
     * The permission is checked through this lambda on each call, so a grant made later takes
     * effect without rebuilding the reader.
     */
    private val carHistory = CarHistoryReader(
        File(context.filesDir, "car-history")
    ) { SharedStorageAccess.isHeld(appContext) }

    val pricing = PricingService(store, settings, journal)
    /**
     * Each service here is built before the ones it is passed to, which fixes this order.
     */
    private val thinning = ThinningJob(database, store, curves, journal)
    private val detector = ChargeDetector(store, settings, curves, journal, pricing)
    private val recorder = TripsRecorder(store, settings, bookmarks, journal, detector)

    val routes = RouteCollector(context, this.recorder)

    private val sync = HistorySync(store, settings, carHistory, bookmarks, pricing, thinning, journal)
    val backup = BackupService(context, database, appVersion)
    val csv = CsvExport(store, settings)

    private val _status = MutableStateFlow(TripsStatus())
    val status: StateFlow<TripsStatus> = _status.asStateFlow()

    private var job: Job? = null

    /** The stream the last [start] was given, for resuming after a failed restore. */
    private var startedWith: Flow<VehicleState>? = null

    /**
     * Begins recording from the given sample stream. A second call while
     * running is a no-op.
     */
    fun start(vehicleState: Flow<VehicleState>) {
        // Starting again is refused only while the job is active. A job that was cancelled or has
        // finished lets a later call start afresh.
        if (job?.isActive == true) return
        // This is remembered before launching so resumeAfterRestoreFailed can restart with the
        // same stream. stop() never clears it.
        startedWith = vehicleState
        val now = System.currentTimeMillis()
        // This runs on the caller's thread before the coroutine is launched, so it finishes before
        // the first sample reaches the recorder.
        recorder.reconcileBeforeSubscribing(now)
        job = scope.launch {
            // Sync runs as a child of the job, so cancelling the job in stop() cancels an
            // unfinished sync too.
            launch { runSync() }
            launch {
                // This refreshes needsAttention on every capacity write, so the status changes
                // without waiting for the next sample.
                settings.capacityWrites.collect {
                    val needsAttention = settings.packCapacity.needsAttention
                    _status.update { status -> status.copy(packCapacityNeedsAttention = needsAttention) }
                }
            }
            // This collection keeps the parent job alive. The two children above run alongside it.
            recorder.samples(vehicleState).collect { sample ->
                routes.onVehicleSample(sample)
                recorder.onSample(sample)
                // Only the per-sample fields are replaced. copy keeps the syncReport that runSync
                // last published.
                _status.value = _status.value.copy(
                    mode = settings.historyLiveness.mode(),
                    lastSampleAtMillis = sample.atMillis,
                    packCapacityNeedsAttention = settings.packCapacity.needsAttention,
                    gunUnsupported = detector.gunUnsupported,
                    tariffNeedsAttention = !pricing.tariffIsSet(),
                )
            }
        }
        // The route collector is started outside the job, so cancelling the job does not stop it.
        // stop() has to stop it separately.
        routes.start()
    }

    /** Ends recording and the route collector. */
    fun stop() {
        routes.stop()
        // The recorder is told to shut down before its collecting job is cancelled.
        recorder.onShutdown()
        job?.cancel()
        // Clearing the job lets a later start() run even if cancellation has not completed yet.
        job = null
    }

    fun stopForRestore() {
        // startedWith survives this stop, so resumeAfterRestoreFailed can restart with it.
        stop()
    }

    /** Restarts recording with the stream the feature was last started with, if any. */
    fun resumeAfterRestoreFailed() {
        // If start was never called, this does nothing.
        startedWith?.let { start(it) }
    }

    // -- Readers the screens query ---------------------------------------------

    fun trips(sinceMillis: Long = 0, untilMillis: Long = Long.MAX_VALUE, limit: Int? = null): List<TripRecord> =
        store.trips(sinceMillis, untilMillis, limit)
    fun sessions(sinceMillis: Long = 0, untilMillis: Long = Long.MAX_VALUE): List<ChargingSession> =
        store.sessions(sinceMillis, untilMillis)
    fun standingDrains(sinceMillis: Long = 0): List<StandingDrainRecord> = store.standingDrains(sinceMillis)
    fun parkedSessions(sinceMillis: Long = 0): List<ParkedSession> = store.parkedSessions(sinceMillis)
    fun curvePoints(sessionId: Long): List<CurvePoint> = store.curvePoints(sessionId)
    fun routePoints(tripId: Long): List<RoutePoint> = store.routePoints(tripId)

    fun counter(anchorIndex: Int, live: LiveProgress = liveProgress()): CounterTotals =
        ResettableCounter.totals(settings.counterAnchor(anchorIndex), store.trips(), live)

    /** Starts the chosen counter over. */
    fun resetCounter(anchorIndex: Int, live: LiveProgress = liveProgress()) {
        val anchor = ResettableCounter.reset(System.currentTimeMillis(), live)
        settings.setCounterAnchor(
            anchorIndex,
            // A reset taken mid-trip also records the open trip's start.
            anchor.copy(straddlingTripStartMillis = live.openTripStartMillis ?: recorder.openTripStartMillis),
        )
    }

    // -- Commands behind the screens -------------------------------------------

    fun putTariffPeriod(period: TariffPeriod): RepricingReport = pricing.putPeriod(period)
    fun deleteTariffPeriod(periodId: Long): RepricingReport = pricing.deletePeriod(periodId)

    /** Stores both flat rates, puts the start-0 period seeded from them (keeping its trip pricing
     *  rule) in place of the one seeded earlier, and re-prices everything. */
    fun setFlatRates(ac: Double?, dc: Double?) {
        settings.flatAcPricePerKwh = ac
        settings.flatDcPricePerKwh = dc
        val rule = store.tariffTimeline().periods.firstOrNull { it.startMillis == 0L }?.tripRule ?: TripPricingRule.HomeRate
        // Read back, so a cleared rate seeds from its default as PricingService.timeline does.
        TariffTimeline.seededFrom(settings.flatAcPricePerKwh, settings.flatDcPricePerKwh, rule)
            .periods.forEach { store.putTariffPeriod(it) }
        pricing.reprice(RepricingRequest.everything())
    }

    /** Puts the trip pricing rule on the periods seeded from the flat rates just saved; with
     *  neither rate there is nothing to store it on. */
    fun setPricingRule(rule: TripPricingRule) {
        TariffTimeline.seededFrom(settings.flatAcPricePerKwh, settings.flatDcPricePerKwh, rule)
            .periods.forEach { pricing.putPeriod(it) }
    }

    /** Stores the edited session and re-prices from the earlier of its old and new start. */
    fun editSession(session: ChargingSession) {
        val previous = store.session(session.id)
        store.updateSession(session)
        // Example: a session stored at 10:00 and moved to 09:30 re-prices from 09:30. One moved
        // from 09:30 to 10:00 also re-prices from 09:30. If nothing was stored under this id, the
        // new start is used.
        val from = if (previous == null) session.startMillis else minOf(previous.startMillis, session.startMillis)
        pricing.reprice(RepricingRequest(from))
    }

    fun deleteSession(sessionId: Long) {
        store.deleteSession(sessionId)
    }

    fun deleteTrip(tripId: Long) {
        store.deleteTrip(tripId, System.currentTimeMillis())
    }

    /** Sets the car model name. */
    fun setCarModel(model: String?) {
        settings.carModelName = model
    }

    fun reportStateOfHealth(sohPercent: Double?) {
        detector.carReportedSohPercent = sohPercent
    }

    // -- Derived readings ------------------------------------------------------

    fun consumptionBaseline(): Gated<Double> =
        ConsumptionWindows.average(store.consumptionSamples(800))

    /** Consumption averaged over the short window. */
    fun shortConsumption(): Gated<Double> =
        ConsumptionWindows.shortAverage(store.consumptionSamples(800))

    fun historicalConsumption(): Double = TripConsumption.weightedRecent(store.trips(limit = 40))

    fun consumptionEma(sinceMillis: Long = 0): Gated<Double> =
        TripConsumption.exponentialAverage(store.trips(sinceMillis))

    fun temperatureChart(): Gated<TempConsumptionChart> = TemperatureConsumption.chart(store.trips())

    fun measuredLossPercent(type: ChargeType): Double? =
        Pricing.measuredLossPercent(store.sessions(), type)

    fun drainRate(sinceMillis: Long, untilMillis: Long): Gated<DrainRate> =
        ParkedDrainAggregate.rate(store.parkedSessions(), sinceMillis, untilMillis, settings.packCapacityKwh)

    fun timeToTarget(
        fromPercent: Double,
        toPercent: Double,
        powerKw: Double,
        type: ChargeType,
    ): TimeToTarget? {
        val shape = learnedShape(type)
        return ChargeTimeModel.estimate(fromPercent, toPercent, powerKw, type, settings.packCapacityKwh, shape)
    }

    /** Learns the charge curve shape from the last sessions of the given type (all types when null). */
    private fun learnedShape(type: ChargeType?): LearnedShape? {
        // takeLast keeps the last ten in the order store.sessions returns them. Sessions with no
        // curve points are dropped after that cut, so fewer than ten curves may be learned.
        val curves = store.sessions()
            .filter { type == null || it.type == type }
            .takeLast(10)
            .map { store.curvePoints(it.id) }
            .filter { it.isNotEmpty() }
        return ChargeTimeModel.learn(curves)
    }

    fun lifetimeSinceInstall(): LifetimeTotals =
        LifetimeAggregates.sinceInstall(store.sessions(), settings.packCapacityKwh)

    fun lifetimeVehicle(sohPercent: Double?): LifetimeTotals? =
        LifetimeAggregates.vehicleLife(sohPercent, settings.packCapacityKwh)

    fun healthSeries(): Gated<List<HealthReading>> =
        BatteryHealth.healthSeries(store.batterySnapshots(), settings.packCapacityKwh)

    fun knownModels(): List<PackModel> = PackModels.ALL

    /** The recorder's live progress, the counters' default. */
    fun liveProgress(): LiveProgress = recorder.liveProgress()

    fun maximumSpeedKmh(tripId: Long): Double? =
        RouteStatistics.INSTANCE.maximumSpeedKmh(routePoints(tripId))

    // -- Permissions the screens surface ---------------------------------------

    fun hasHistoryPermission(): Boolean = SharedStorageAccess.isHeld(appContext)

    // -- Diagnostics / files ---------------------------------------------------

    fun decisionTrace(limit: Int = 500): List<String> = journal.read(limit)

    @Throws(IOException::class)
    fun exportCsv(directory: File): List<File> = csv.exportAll(directory)

    /** Syncs the car's history and publishes the report in the status. */
    suspend fun runSync(): SyncReport {
        // The sync is stamped with the time this call starts.
        val report = sync.run(System.currentTimeMillis())
        _status.value = _status.value.copy(lastSync = report)
        return report
    }

    /**
     * Files a manually entered session; it is priced unless its price was
     * entered by hand.
     */
    fun addSessionByHand(session: ChargingSession): Long {
        // The stored copy keeps the caller's pricedByHand, and energySource defaults to MANUAL when
        // missing.
        val id = store.insertSession(
            session.copy(
                energySource = session.energySource ?: ChargeEnergySource.MANUAL,
                pricedByHand = session.pricedByHand,
            )
        )
        // The caller's own flag decides pricing, the same one that was stored.
        if (!session.pricedByHand) pricing.priceSession(id)
        return id
    }

    /** Stops recording and closes the store. */
    fun close() {
        stop()
        // stop() runs first so recording has ended before the store closes. A failure to close is
        // logged and not thrown.
        runCatching { store.close() }.onFailure { Log.w(TAG, "could not close the store", it) }
    }

    companion object {
        const val TAG = "TripsFeature"
    }
}
