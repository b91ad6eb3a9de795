package dev.landarex.trips

import android.util.Log
import dev.landarex.core.charging.CatchUpVerdict
import dev.landarex.core.charging.ChargeAnchor
import dev.landarex.core.charging.ChargeAnchorRules
import dev.landarex.core.charging.ChargeCatchUp
import dev.landarex.core.charging.ChargeClassification
import dev.landarex.core.charging.ChargeDetectionPath
import dev.landarex.core.charging.ChargeEnergyRules
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.charging.ChargingStatus
import dev.landarex.core.charging.CurveAnalysis
import dev.landarex.core.charging.CurveClaiming
import dev.landarex.core.charging.CurvePoint
import dev.landarex.core.charging.CurveThinner
import dev.landarex.core.charging.PlugObservation
import dev.landarex.core.charging.PlugSignals
import dev.landarex.core.charging.PlugVerdict
import dev.landarex.core.charging.PlugWatcher
import dev.landarex.core.derived.BatteryHealth
import dev.landarex.core.energy.PackCapacity
import dev.landarex.core.text.Trace
import dev.landarex.core.trips.TripSample
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Turns rolled anchors and curve buffers into stored charge rows. Two paths
 * share it:
 *
 *  - **Live session** — [onSample] watches the plug: a disconnect completes and
 *    stores a session.
 *  - **Catch-up** — [runCatchUp], or [onSample] on a steady sample whose anchor
 *    calls for it, closes a charge the live path did not see end.
 *
 * A charge is measured against the curve points [captureCurvePoint] buffered
 * while it was in progress; [finaliseLocked] gathers, orders and slices them.
 */
class ChargeDetector(
    private val store: HistoryStore,
    private val settings: TripsSettings,
    private val curves: CurveBufferStore,
    private val journal: DecisionJournal,
    private val pricing: PricingService,
) {
    /**
     * Serialises onSample and runCatchUp, which share the anchor, the plug watcher, the thinner
     * and the curve buffers.
     */
    private val mutex = Mutex()
    private val plug = PlugWatcher()
    private val thinner = CurveThinner()

    /** The car-reported SOH, used whenever a sample carries none of its own. */
    @Volatile
    var carReportedSohPercent: Double? = null

    init {
        // Torn bytes are fenced at construction, before any point is appended or a buffer is read.
        val torn = curves.fenceAll()
        if (torn > 0) {
            val detail = "fenced $torn torn bytes from curve buffers"
            Log.i(TAG, detail)
            journal.record("charge", detail)
        }
    }

    /** Whether the plug watcher found the gun-state signal unsupported. */
    val gunUnsupported: Boolean get() = plug.gunUnsupported

    /**
     * Feeds one sample to the plug watcher and the curve capture. Returns true
     * when a charge row was stored.
     */
    suspend fun onSample(sample: TripSample): Boolean = mutex.withLock {
        val observation = plug.onSample(sample)
        // Capture runs before finalising, so the point from the ending sample is already in the
        // buffer that gets claimed.
        captureCurvePoint(sample)
        val finalised = when (observation) {
            is PlugObservation.Disconnected -> {
                journal.record(
                    "charge",
                    "plug pulled (last gun ${observation.lastConnectedGunState})",
                )
                finaliseLocked(
                    sample,
                    ChargeDetectionPath.LIVE_DISCONNECT,
                    observation.lastConnectedGunState,
                )
            }

            is PlugObservation.Connected -> {
                journal.record("charge", "plug inserted")
                // A new plug-in resets thinning, so the first point of this charge is not judged
                // against points from an earlier one.
                thinner.reset()
                false
            }

            // A deferred sample leaves the anchor untouched.
            PlugObservation.Deferring -> return@withLock false

            // No plug edge: close a charge the live path missed, if the anchor calls for it.
            PlugObservation.Steady -> if (ChargeCatchUp.shouldRearm(settings.chargeAnchor, sample)) {
                runCatchUpLocked(sample)
            } else {
                false
            }
        }
        // The roll runs after the branch, so finalising and catch-up always see the anchor from
        // before this sample. When they resolve the anchor, this sample is rolled onto the
        // resolved one. A deferred sample returns early and never reaches this line.
        settings.chargeAnchor = ChargeAnchorRules.roll(settings.chargeAnchor, sample)
        finalised
    }

    /** Reads the plug verdict for [sample]. */
    fun plugVerdict(sample: TripSample): PlugVerdict = PlugSignals.verdict(sample)

    /** One-shot attempt to close an open charge from [sample]. */
    suspend fun runCatchUp(sample: TripSample): Boolean = mutex.withLock { runCatchUpLocked(sample) }

    private fun runCatchUpLocked(sample: TripSample): Boolean {
        val anchor = settings.chargeAnchor
        val finalised = when (val verdict = ChargeCatchUp.decide(anchor, sample)) {
            is CatchUpVerdict.Charge -> {
                journal.record("charge", "catch-up: ${verdict.why}")
                finaliseLocked(sample, ChargeDetectionPath.CATCH_UP, sample.gunState)
            }

            is CatchUpVerdict.NoCharge -> {
                journal.record("charge", "catch-up: no charge -- ${verdict.why}")
                // No charge means the ended buffers are dropped. The anchor is resolved only when
                // one exists.
                curves.discardEndedBuffers()
                anchor?.let { settings.chargeAnchor = ChargeAnchorRules.resolve(it, sample) }
                false
            }

            is CatchUpVerdict.DeferToLivePath, is CatchUpVerdict.Inconclusive -> false
        }
        return finalised
    }

    /**
     * Measures the charge since the anchor and stores it as a session row, with
     * its curve, price and battery snapshot, then resolves the anchor. Returns
     * false when no row was stored.
     */
    private fun finaliseLocked(
        sample: TripSample,
        path: ChargeDetectionPath,
        gunState: Int?,
    ): Boolean {
        // Without an anchor, nothing is resolved and no buffers are discarded.
        val anchor = settings.chargeAnchor ?: run {
            journal.record("charge", "no anchor: nothing to reconstruct from")
            return false
        }

        val packCapacityKwh = settings.packCapacityKwh
        val measurement = ChargeEnergyRules.INSTANCE.measure(
            anchor.sessionCounterKwh,
            sample.sessionEnergyKwh,
            anchor.socPercent,
            sample.socPercent,
            packCapacityKwh,
            sample.sohPercent ?: carReportedSohPercent,
        )
        // A junk measurement drops the ended buffers and resolves the anchor, so the same span is
        // not measured again.
        if (measurement.isJunk) {
            val detail = "no row: ${measurement.why} (${measurement.kwh ?: "unknown"} kWh)"
            journal.record("charge", detail)
            curves.discardEndedBuffers()
            settings.chargeAnchor = ChargeAnchorRules.resolve(anchor, sample)
            return false
        }

        // The claimed curve, sliced to the session window and merged once.
        val curve = CurveClaiming.merge(
            CurveClaiming.withinWindow(claimCurve(anchor, sample.atMillis), anchor.atMillis, sample.atMillis),
        )
        // When the curve gives no summary, start and end both fall back to the sample time, and
        // the curve-derived fields stay null.
        val summary = CurveAnalysis.summarise(curve)?.let { derived ->
            CurveAnalysis.extend(
                summary = derived,
                points = curve,
                startSocPercent = anchor.socPercent,
                minStartMillis = anchor.atMillis,
                endSocPercent = sample.socPercent,
                maxEndMillis = sample.atMillis,
                packKwh = PackCapacity.effective(
                    packCapacityKwh,
                    sample.sohPercent ?: carReportedSohPercent,
                ),
            )
        }

        // A peak seen by the plug watcher wins over the one in the curve.
        val peakKw = plug.consumePeakKw() ?: summary?.peakPowerKw
        val classification = ChargeClassification.classify(gunState, peakKw, measurement.kwh, anchor.atMillis, sample.atMillis)
        val session = ChargingSession(
            type = classification.type,
            startMillis = summary?.startMillis ?: sample.atMillis,
            endMillis = summary?.endMillis ?: sample.atMillis,
            socStartPercent = anchor.socPercent,
            socEndPercent = sample.socPercent,
            energyKwh = measurement.kwh,
            energySource = measurement.source,
            energyFromSocKwh = measurement.fromSocKwh,
            peakPowerKw = summary?.peakPowerKw,
            averagePowerKw = summary?.averagePowerKw,
            batteryTempMinC = summary?.batteryTempMinC,
            batteryTempAvgC = summary?.batteryTempAvgC,
            batteryTempMaxC = summary?.batteryTempMaxC,
            cellVoltageMinV = sample.cellVoltageMinV,
            cellVoltageMaxV = sample.cellVoltageMaxV,
            auxVoltageV = sample.auxVoltageV,
            outsideTempC = sample.outsideTempC,
            status = ChargingStatus.COMPLETED,
            detectionPath = path,
            gunStateAtDetection = gunState,
            typeBasis = classification.basis,
            trace = Trace.of(measurement.why, classification.why),
        )

        // An id of zero or less means the insert failed. The anchor is left unresolved and the
        // buffers kept, so a later pass can close the same charge again.
        val sessionId = store.insertSession(session)
        if (sessionId <= 0) {
            journal.record("charge", "could not store the session")
            return false
        }
        // Store the curve file by file in committed order, sliced, merged and capped.
        curves.commitOrder(claimedFiles(anchor, sample.atMillis)) { points ->
            val window = CurveClaiming.withinWindow(points, anchor.atMillis, sample.atMillis)
            store.insertCurvePoints(sessionId, CurveAnalysis.cap(CurveClaiming.merge(window)))
        }

        pricing.priceSession(sessionId)
        // The snapshot is built from the row carrying its stored id.
        val stored = session.copy(id = sessionId)
        BatteryHealth.snapshotFor(
            session = stored,
            odometerKm = sample.odometerKm,
            capturedNominalKwh = packCapacityKwh,
            reportedSohPercent = sample.sohPercent ?: carReportedSohPercent,
        )?.let { store.insertBatterySnapshot(it) }

        val figure = "%.1f".format(measurement.kwh)
        journal.record(
            "charge",
            "row $sessionId: $figure kWh ${classification.type} via $path (${measurement.source}); ${measurement.why}",
        )

        // The anchor is resolved only after the row and its curve have been written.
        settings.chargeAnchor = ChargeAnchorRules.resolve(anchor, sample)
        return true
    }

    /**
     * Returns null if either bound is missing. For example, 3.412 V max and 3.398 V min give a
     * spread of 0.014 V.
     */
    private fun cellSpread(sample: TripSample): Double? {
        val max = sample.cellVoltageMaxV ?: return null
        val min = sample.cellVoltageMinV ?: return null
        return max - min
    }

    // ---- Curve capture ----

    /** Appends one thinned point into the buffer for the sample's instant. */
    private fun captureCurvePoint(sample: TripSample) {
        val point = CurvePoint.of(sample) ?: return
        if (!thinner.shouldKeep(point)) return
        curves.currentBuffer(sample.atMillis).append(point)
    }

    /** Reads the points of every buffer file the charge claims, in file order. */
    private fun claimCurve(
        anchor: ChargeAnchor,
        sessionEndMillis: Long,
    ): List<CurvePoint> = claimedFiles(anchor, sessionEndMillis).flatMap { it.read() }

    /** The buffer files whose spans are claimed by the charge from the anchor to [sessionEndMillis]. */
    private fun claimedFiles(
        anchor: ChargeAnchor,
        sessionEndMillis: Long,
    ): List<CurveBufferFile> {
        val files = curves.buffers()
        // Files that report no span are never claimed.
        val spans = files.mapNotNull { file -> file.span()?.let { file to it } }
        val claimed = CurveClaiming.claims(spans.map { it.second }, anchor.atMillis, sessionEndMillis)
            .map { it.id }.toSet()
        return spans.filter { it.second.id in claimed }.map { it.first }
    }

    companion object {
        const val START_RETRIES = 4
        const val START_RETRY_DELAY_MILLIS = 5000L
        const val TAG = "ChargeDetector"
    }
}
