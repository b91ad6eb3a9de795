package dev.landarex.trips

import android.util.Log

import dev.landarex.core.tariff.RepricingRequest
import dev.landarex.core.trips.HistoryImportOutcome
import dev.landarex.core.trips.HistoryImporter
import dev.landarex.core.trips.HistoryLivenessRules
import dev.landarex.core.trips.ImportContext
import dev.landarex.core.trips.ImportDecision
import dev.landarex.core.trips.SessionBookmarkIndex

import kotlinx.coroutines.sync.Mutex

/**
 * The one entry point that reconciles the car's own history table with ours.
 *
 * A run that finds another one in progress does nothing; each step that fails is
 * recorded and the steps after it still run.
 */
class HistorySync(
    private val store: HistoryStore,
    private val settings: TripsSettings,
    private val reader: CarHistoryReader,
    private val bookmarks: SessionBookmarkStore,
    private val pricing: PricingService,
    private val thinning: ThinningJob,
    private val journal: DecisionJournal,
) {

    /**
     * One-time cleanups, each keyed by a name so it cannot run twice.
     */
    private fun runOneTimeRepairs(): Int {
        // Stays 0 when the repair has already run, so the count only reflects this run.
        var removed = 0
        if (!settings.repairDone(REPAIR_JUNK_SESSIONS)) {
            removed = store.deleteJunkSessions(0.05)
            // Marked only after the delete returns; a delete that throws leaves the repair pending
            // for the next run.
            settings.markRepairDone(REPAIR_JUNK_SESSIONS)
            journal.record("repair", "$REPAIR_JUNK_SESSIONS removed $removed rows")
        }
        return removed
    }

    // ---- the steps --------------------------------------------------------------

    /**
     * Attaches route points to every trip of the last 90 days. A route can land before
     * the trip covering it exists, so this runs every time.
     */
    private fun attachOrphanRoutes(nowMillis: Long): Int {
        var trips = 0
        // The window is 90 × 24 × 3,600,000 = 7,776,000,000 ms; the Long literal keeps the product
        // in Long, where Int would overflow.
        for (trip in store.trips(startMillis = nowMillis - 90 * 24 * 3600_000L)) {
            // This sums what attachRoutePoints returns, not the number of trips visited.
            trips += store.attachRoutePoints(trip)
        }
        return trips
    }

    /**
     * Copy the car's history table, decode it and import whatever is new.
     */
    private fun importFromCar(nowMillis: Long, report: SyncReport): SyncReport {
        val lookup = reader.locate()

        if (lookup is CarHistoryLookup.NoDatabase) {
            val outcome = HistoryImportOutcome.forPath(lookup.state) ?: HistoryImportOutcome.UNREADABLE
            // An unreadable path and a missing file move the liveness differently.
            val wasBlinded = lookup.state.isBlind()
            settings.historyLiveness = if (wasBlinded) {
                HistoryLivenessRules.onPathUnreadable(settings.historyLiveness)
            } else {
                HistoryLivenessRules.onFileAbsent(settings.historyLiveness)
            }
            journal.record("import", "$outcome: ${lookup.why}")
            return report.copy(outcome = outcome)
        }
        // Any lookup that is neither NoDatabase nor Found throws here, and the step's recover
        // turns that into FAILED.
        val found = lookup as? CarHistoryLookup.Found ?: throw NoWhenBranchMatchedException()

        // Liveness is updated before the fingerprint check, so an unchanged file still counts as
        // seen.
        settings.historyLiveness = HistoryLivenessRules.onFileSeen(settings.historyLiveness, found.fingerprint)
        settings.historyFileModifiedAtMillis = found.modifiedAtMillis

        // Skipped before the copy, since the copy is the only reason to read the file.
        if (found.fingerprint == settings.importedFingerprint) {
            journal.record("import", "unchanged since the last import")
            return report.copy(outcome = HistoryImportOutcome.NOTHING_NEW)
        }

        // A failed copy throws; the step records it as FAILED, and neither the fingerprint nor the
        // watermark moves.
        val copy = reader.copyLocally(found.source)
            ?: error("could not copy the car's history")

        // Only records after the watermark are returned, so an already imported file can still be
        // re-read from that point.
        val read = reader.readRecords(copy, afterTimestamp = settings.importWatermarkMillis)
        if (read is CarHistoryRead.Unreadable) {
            journal.record("import", "unreadable: ${read.why}")
            return report.copy(outcome = HistoryImportOutcome.FAILED)
        }
        val records = (read as CarHistoryRead.Records).records
        if (records.isEmpty()) {
            // Still recorded, so the next run does not copy and decode the file again.
            settings.importedFingerprint = found.fingerprint
            journal.record("import", "read, and nothing new in it")
            return report.copy(outcome = HistoryImportOutcome.EMPTY)
        }

        val bookmarkIndex = bookmarks.bookmarksOrNull()
            ?: run {
                // A FAILED outcome leaves the watermark where it is, so the file comes
                // back next run.
                journal.record("import", "session bookmarks unreadable; not importing this run")
                return report.copy(outcome = HistoryImportOutcome.FAILED)
            }

        // Own trips starting up to five minutes before the earliest car record read.
        val ownRecordedTripKeys = store.ownRecordedTripKeys(
            sinceMillis = records.minOf { it.startMillis } - 300_000L,
        )
        val plan = HistoryImporter.plan(
            records = records,
            context = ImportContext(
                knownCarIds = store.knownCarRecordIds(),
                tombstonedCarIds = store.tombstonedCarRecordIds(),
                ownRecordedTrips = ownRecordedTripKeys,
                watermarkMillis = settings.importWatermarkMillis,
                packCapacityKwh = settings.packCapacityKwh,
            ),
            bookmarks = SessionBookmarkIndex(bookmarkIndex),
        )

        // All decisions are written in one transaction.
        var inserted = 0
        var upgraded = 0
        var refused = 0
        store.transaction {
            for (decision in plan.decisions) {
                when (decision) {
                    is ImportDecision.Insert -> {
                        val id = store.insertTrip(decision.trip)
                        // A non-positive id means the row was not stored; it is counted as refused
                        // and gets no route.
                        if (id > 0) {
                            inserted++
                            // Attach the route now, with the trip's new id.
                            store.attachRoutePoints(decision.trip.copy(id = id))
                        } else {
                            refused++
                            Log.w(TAG, "the database refused car record ${decision.record.carId}")
                        }
                        decision.standingDrain?.let { store.insertStandingDrain(it) }
                    }

                    is ImportDecision.Upgrade -> {
                        // An upgrade counts only when at least one row changed.
                        if (store.upgradeTrip(decision.existingTripId, decision.trip) > 0) {
                            upgraded++
                        } else {
                            refused++
                        }
                    }

                    is ImportDecision.Skip -> Unit
                }
            }
        }
        // Advanced from the PLAN, not from what was stored: the plan walks the whole
        // file, and a file of nothing but skipped rows would otherwise re-import from
        // the same place forever.
        settings.importWatermarkMillis = plan.watermarkMillis
        // Both the watermark and the fingerprint are set only after the transaction; if it throws,
        // the next run sees the file as new.
        settings.importedFingerprint = found.fingerprint
        journal.record("import", plan.summary() + "; $refused refused by the database")
        return report.copy(
            outcome = HistoryImportOutcome.IMPORTED,
            imported = inserted,
            upgraded = upgraded,
            skipped = plan.skips.size,
            refused = refused,
        )
    }

    /**
     * Reprices after the session [sessionId] was moved.
     */
    fun onSessionMoved(sessionId: Long, newEndMillis: Long) {
        pricing.reprice(RepricingRequest.forSessionMove(sessionId, newEndMillis))
    }

    suspend fun run(nowMillis: Long): SyncReport {
        // Checked before any work.
        if (settings.syncSuppressedUntilSetup) {
            journal.record("sync", "suppressed until setup completes")
            return SyncReport(ranSteps = listOf("suppressed"), outcome = HistoryImportOutcome.NOT_ATTEMPTED)
        }
        // tryLock does not wait, so a second concurrent caller returns at once instead of queuing
        // behind the running sync.
        if (!gate.tryLock()) {
            journal.record("sync", "already running; this request is a no-op")
            return SyncReport(ranSteps = listOf("already-running"), outcome = HistoryImportOutcome.NOT_ATTEMPTED)
        }
        // Unlocking in finally frees the gate even when runSteps throws, so a failure cannot block
        // every later run.
        return try {
            runSteps(nowMillis)
        } finally {
            gate.unlock()
        }
    }

    /**
     * Order matters: repairs clean the table before import, and pricing runs after import so newly
     * inserted trips are priced in the same run.
     */
    private fun runSteps(nowMillis: Long): SyncReport {
        var report = SyncReport()

        report = step(report, "one-time-repairs") {
            runOneTimeRepairs()
            // The repair count is journalled but not added to the report.
            it
        }

        report = step(report, "import", recover = {
            // Only the outcome has to be reset, and to FAILED rather than NOTHING_NEW:
            // an import that died partway never recorded its fingerprint, so the next
            // run re-reads the whole file.
            it.copy(outcome = HistoryImportOutcome.FAILED)
        }) { importFromCar(nowMillis, it) }

        report = step(report, "attach-routes") {
            attachOrphanRoutes(nowMillis)
            it
        }

        report = step(report, "price-unpriced") {
            it.copy(pricedTrips = pricing.priceUnpricedTrips(0L))
        }

        report = step(report, "thinning") {
            thinning.runIfDue(nowMillis)
            it
        }

        journal.record("sync", report.toString())
        return report
    }

    /**
     * Runs [action] and records the step as ran; on failure records it as failed and
     * passes the report through [recover], so one failing step does not stop the rest.
     */
    private inline fun step(
        report: SyncReport,
        name: String,
        recover: (SyncReport) -> SyncReport = { it },
        action: (SyncReport) -> SyncReport,
    ): SyncReport =
        try {
            // The name is added to ranSteps only when the action returns normally.
            action(report).let { it.copy(ranSteps = it.ranSteps + name) }
        } catch (t: Throwable) {
            Log.w(TAG, "sync step '$name' failed", t)
            // The WHY, not just the name.
            journal.record("sync", "step '$name' failed: ${t.javaClass.simpleName}: ${t.message}")
            // Recovery starts from the report as it was before the step, with the step listed only
            // under failedSteps.
            recover(report.copy(failedSteps = report.failedSteps + name))
        }

    private val gate = Mutex()

    companion object {
        const val TAG = "TripsSync"
        const val REPAIR_JUNK_SESSIONS = "remove-junk-charging-sessions"
    }
}
