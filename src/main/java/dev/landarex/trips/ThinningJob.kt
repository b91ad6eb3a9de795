package dev.landarex.trips

import android.database.sqlite.SQLiteDatabase
import dev.landarex.core.derived.ConsumptionWindows

/**
 * Thins stored route and charge-curve points into time buckets, trims the
 * consumption samples through the [ConsumptionWindows.trim] policy, sweeps stale
 * curve buffers and drops old unattached route points.
 *
 * Thinning only ever dilutes: the newest week stays raw and the first point of
 * each bucket always survives.
 */
class ThinningJob(
    private val database: HistoryDatabase,
    private val store: HistoryStore,
    private val curves: CurveBufferStore,
    private val journal: DecisionJournal,
) {
    /** Runs every thinning step and records the resulting report in the journal. */
    fun run(nowMillis: Long): ThinningReport {
        val db = database.writableDatabase
        var report = ThinningReport()
        // Both thinning deletes commit together or not at all; the steps after endTransaction run
        // outside it.
        db.beginTransaction()
        try {
            report = report.copy(
                routePointsRemoved = thin(db, "route_point", "trip_id", "at_millis", nowMillis),
                curvePointsRemoved = thin(db, "charge_curve_point", "session_id", "at_millis", nowMillis),
            )
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        val samples = ConsumptionWindows.trim(store.consumptionSamples(1600))
        report = report
            .copy(consumptionSamplesRemoved = store.trimConsumptionSamples(samples.map { it.id }.toSet()))
            .copy(curveBuffersRemoved = curves.sweepStale(nowMillis))

        val orphans = store.unattachedRoutePoints(nowMillis - ORPHAN_ROUTE_MILLIS)
        if (orphans.isNotEmpty()) {
            report = report.copy(unattachedRoutePointsRemoved = db.delete("route_point", "id IN (${orphans.joinToString(",")})", null))
        }

        journal.record("thinning", report.toString())
        return report
    }

    /**
     * Runs [run] at most once a day, tracked through the [KEY_LAST_RUN] setting.
     * Returns null when a pass is not yet due.
     */
    fun runIfDue(nowMillis: Long): ThinningReport? {
        val last = store.setting(KEY_LAST_RUN)?.toLongOrNull() ?: 0L
        // A missing or unparsable setting counts as 0, so the first call runs. If the stored time
        // lies ahead of nowMillis, passes stay skipped until a day past it.
        if (nowMillis - last < DAY_MILLIS) return null
        // The setting is written only after run returns, so a throwing pass is retried on the next
        // call.
        return run(nowMillis).also { store.putSetting(KEY_LAST_RUN, nowMillis.toString()) }
    }

    /**
     * Keeps the first point in every bucket and drops the rest: 15 s buckets for
     * points 7 to 30 days old, 60 s buckets for older ones.
     * Points newer than a week are left alone.
     */
    private fun thin(
        db: SQLiteDatabase,
        table: String,
        groupColumn: String,
        timeColumn: String,
        nowMillis: Long,
    ): Int {
        var removed = 0
        for (tier in TIERS) {
            // from is the older bound and until the newer, so the window is [now-30d, now-7d) for
            // the week tier; tiers never overlap, so their order does not change the result.
            val from = nowMillis - tier.olderThanMillis
            val until = nowMillis - tier.youngerThanMillis
            // Rows are grouped by owner and time bucket, and the lowest id in each group survives.
            // Integer division buckets 20,000 and 29,999 ms together at 15 s.
            removed += db.delete(
                table,
                """
                id NOT IN (
                    SELECT MIN(id) FROM $table
                    WHERE $timeColumn >= ? AND $timeColumn < ?
                    GROUP BY $groupColumn, $timeColumn / ?
                )
                AND $timeColumn >= ? AND $timeColumn < ?
                """.trimIndent(),
                arrayOf(
                    from.toString(), until.toString(), tier.bucketMillis.toString(),
                    from.toString(), until.toString(),
                ),
            )
        }
        return removed
    }

    data class Tier(val youngerThanMillis: Long, val olderThanMillis: Long, val bucketMillis: Long)

    companion object {
        /**
         * 86,400,000; the 60L makes the product Long.
         */
        const val DAY_MILLIS = 24 * 60L * 60L * 1000L

        /** Week tier first, month tier after it. */
        private val TIERS = listOf(
            Tier(youngerThanMillis = 7 * DAY_MILLIS, olderThanMillis = 30 * DAY_MILLIS, bucketMillis = 15_000L),
            Tier(youngerThanMillis = 30 * DAY_MILLIS, olderThanMillis = Long.MAX_VALUE / 2, bucketMillis = 60_000L),
        )

        /** A route point older than this not referenced by a trip is dead weight. */
        const val ORPHAN_ROUTE_MILLIS = 90 * DAY_MILLIS

        /** Setting key holding when a thinning pass last ran, unix millis. */
        const val KEY_LAST_RUN = "thinning.lastRunMillis"
    }
}
