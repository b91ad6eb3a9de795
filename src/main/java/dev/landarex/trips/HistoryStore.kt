/*
 * Persists the app's vehicle history in SQLite and maps each table's rows to and from the core
 * domain types: trips, charging sessions, consumption samples, route points, standing drains,
 * battery snapshots, charge-curve points, parked sessions, tariff periods, key-value settings and
 * a single live_state row. Reads run a query, walk the cursor inside use so it is closed, and
 * build objects through the row readers at the bottom. Writes build ContentValues through the
 * matching toValues or inline puts, and the nullable cursor helpers turn a missing column and SQL
 * NULL into the same null. Route points are written first with no trip and claimed by
 * attachRoutePoints once the trip has an end. Multi-row writes and the delete-with-tombstone step
 * each run inside one transaction.
 */
package dev.landarex.trips

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import dev.landarex.core.charging.BatterySnapshot
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.charging.CurvePoint
import dev.landarex.core.derived.ParkedSession
import dev.landarex.core.tariff.TariffPeriod
import dev.landarex.core.tariff.TariffTimeline
import dev.landarex.core.tariff.TripPricingRule
import dev.landarex.core.text.Trace
import dev.landarex.core.trips.ConsumptionSample
import dev.landarex.core.trips.LiveStateRecord
import dev.landarex.core.trips.OpenTrip
import dev.landarex.core.trips.RoutePoint
import dev.landarex.core.trips.StandingDrainRecord
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource
import android.database.Cursor
import dev.landarex.core.charging.ChargeDetectionPath
import dev.landarex.core.charging.ChargeEnergySource
import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargeTypeBasis
import dev.landarex.core.charging.ChargingStatus
import dev.landarex.core.derived.ParkStartCapture
import dev.landarex.core.trips.OdometerFence
import dev.landarex.core.trips.TripEnergySource

/**
 * SQLite-backed store for trips, charging sessions, live state, route data,
 * parked sessions, tariffs and settings.
 */
class HistoryStore(private val helper: HistoryDatabase) {

    /**
     * Each access asks the helper for the writable database. Methods that open a transaction read
     * it once into a local, so beginTransaction, the statements and endTransaction all use the
     * same reference.
     */
    private val db: SQLiteDatabase get() = helper.writableDatabase

    /**
     * Claims every unowned route point whose at_millis lies in the trip's closed interval by
     * writing the trip id, and returns how many rows changed. For a trip spanning 1000 to 5000
     * with unowned points at 999, 1000, 3000, 5000 and 5001, the points at 1000, 3000 and 5000 are
     * claimed and 3 is returned. Points already owned by another trip are left alone.
     */
    fun attachRoutePoints(trip: TripRecord): Int {
        val end = trip.endMillis ?: return 0
        val values = ContentValues().apply { put("trip_id", trip.id) }
        return db.update(
            "route_point",
            values,
            // A bounded range only: trips without an end attach nothing.
            "trip_id IS NULL AND at_millis >= ? AND at_millis <= ?",
            arrayOf(trip.startMillis.toString(), end.toString()),
        )
    }

    /**
     * Returns ids of route points that no trip has claimed and whose timestamp is strictly before
     * the cutoff, so a point at exactly cutoffMillis is excluded. No ORDER BY is given, so the ids
     * come back in whatever order SQLite yields.
     */
    fun unattachedRoutePoints(cutoffMillis: Long): List<Long> = db.query(
        "route_point",
        arrayOf("id"),
        "trip_id IS NULL AND at_millis < ?",
        arrayOf(cutoffMillis.toString()),
        null, null, null,
    ).use { c -> buildList { while (c.moveToNext()) add(c.getLong(0)) } }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails instead of
     * throwing. Only the state of charge may be stored as NULL.
     */
    fun insertConsumptionSample(sample: ConsumptionSample): Long =
        db.insert("consumption_sample", null, ContentValues().apply {
            put("at_millis", sample.atMillis)
            put("odometer_km", sample.odometerKm)
            put("lifetime_energy_kwh", sample.lifetimeEnergyKwh)
            putNullable("soc", sample.socPercent)
            put("ignition_session_id", sample.ignitionSessionId)
        })

    /** The newest [limit] samples, returned oldest-first. */
    fun consumptionSamples(limit: Int): List<ConsumptionSample> = db.query(
        "consumption_sample", null, null, null, null, null, "at_millis DESC", limit.toString(),
    ).use { cursor ->
        buildList {
            // The query sorts newest first so that LIMIT keeps the most recent rows, and
            // asReversed then flips that list into a view ordered oldest-first. With samples at
            // times 1 through 5 and limit 3, the cursor yields 5, 4, 3 and the caller sees 3, 4,
            // 5.
            while (cursor.moveToNext()) add(
                ConsumptionSample(
                    id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                    atMillis = cursor.getLong(cursor.getColumnIndexOrThrow("at_millis")),
                    odometerKm = cursor.getDouble(cursor.getColumnIndexOrThrow("odometer_km")),
                    lifetimeEnergyKwh =
                        cursor.getDouble(cursor.getColumnIndexOrThrow("lifetime_energy_kwh")),
                    socPercent = cursor.nullableDouble("soc"),
                    ignitionSessionId =
                        cursor.getLong(cursor.getColumnIndexOrThrow("ignition_session_id")),
                ),
            )
        }.asReversed()
    }

    /** Deletes every sample not in [keepIds]; an empty set deletes nothing. */
    fun trimConsumptionSamples(keepIds: Set<Long>): Int {
        // The guard keeps the statement from being built with an empty NOT IN list. The ids are
        // Longs joined straight into the SQL text, so the clause holds only digits, minus signs
        // and commas; keepIds {3, 7} becomes id NOT IN (3,7). The return value is the number of
        // rows deleted.
        if (keepIds.isEmpty()) return 0
        return db.delete(
            "consumption_sample",
            "id NOT IN (${keepIds.joinToString(",")})",
            null,
        )
    }

    fun close() = helper.close()

    /**
     * Clears every open-trip field of live_state, odometer fence included, in
     * one UPDATE; the live readings stay.
     */
    fun clearOpenTripMarker() {
        // Only row id 1 is touched, and if that row has not been written yet nothing changes. The
        // coverage flag is set to 1, the same value writeLiveState stores when no trip is open;
        // readLiveState ignores that flag while open_trip_start_millis is NULL.
        db.execSQL(
            """
            UPDATE live_state SET
                open_trip_start_millis = NULL, open_trip_soc = NULL,
                open_trip_odometer_km = NULL, open_trip_odometer_process_id = NULL,
                open_trip_odometer_epoch = NULL, open_trip_lifetime_energy_kwh = NULL,
                open_trip_outside_temp_c = NULL, open_trip_coverage_complete = 1
            WHERE id = 1
            """.trimIndent(),
        )
    }

    // ---- Settings (generic key-value) ----

    fun setting(key: String): String? {
        // Returns the first matching value. A stored NULL and an absent key both come back as
        // null.
        val columns = arrayOf("value")
        val args = arrayOf(key)
        return db.query("app_setting", columns, "key = ?", args, null, null, null).use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }

    /**
     * CONFLICT_REPLACE removes any row that clashes on a unique constraint before inserting, so
     * writing an existing key overwrites it rather than failing. A null value is stored as SQL
     * NULL, which setting reads back the same as a missing key.
     */
    fun putSetting(key: String, value: String?) {
        val values = ContentValues().apply {
            put("key", key)
            put("value", value)
        }
        db.insertWithOnConflict("app_setting", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    // ---- Trips ----

    fun trips(startMillis: Long = 0L, endMillis: Long = Long.MAX_VALUE, limit: Int? = null): List<TripRecord> =
        db.query(
            "trip", null, "start_millis >= ? AND start_millis <= ?",
            arrayOf(startMillis.toString(), endMillis.toString()), null, null,
            "start_millis DESC", limit?.toString(),
        ).use { cursor -> buildList { while (cursor.moveToNext()) add(cursor.readTrip()) } }

    /**
     * A TripRecord with id 0 has no id column in its values, so SQLite assigns the row id that is
     * returned; -1 means the insert failed.
     */
    fun insertTrip(trip: TripRecord): Long = db.insert("trip", null, trip.toValues())

    /**
     * Matches the row by trip.id and rewrites every column that toValues produces. Returns the
     * number of rows changed, so 0 when no row has that id.
     */
    fun updateTrip(trip: TripRecord): Int =
        db.update("trip", trip.toValues(), "id = ?", arrayOf(trip.id.toString()))

    /**
     * Returns the trip with this id, or null when the cursor has no first row.
     */
    fun trip(id: Long): TripRecord? = db.query(
        "trip", null, "id = ?", arrayOf(id.toString()), null, null, null,
    ).use { cursor -> if (cursor.moveToFirst()) cursor.readTrip() else null }

    fun deleteTrip(id: Long, nowMillis: Long) {
        // Reading the trip first supplies its carRecordId for the tombstone. An unknown id returns
        // before any transaction is opened.
        val trip = trip(id) ?: return
        // Delete-with-tombstone is one atomic step.
        val database = db
        // If any statement below throws, the finally block ends the transaction without the
        // success mark. That rolls back the delete, the tombstone and the drain removal together.
        database.beginTransaction()
        try {
            database.delete("trip", "id = ?", arrayOf(id.toString()))
            // Trips recorded by the app have no car record id, so for them only the trip row is
            // removed.
            trip.carRecordId?.let { carRecordId ->
                // Car-history trips leave a tombstone so the record is not
                // imported again; their standing drain goes with them.
                database.insertWithOnConflict("trip_tombstone", null, ContentValues().apply {
                    put("car_record_id", carRecordId)
                    put("deleted_at_millis", nowMillis)
                }, SQLiteDatabase.CONFLICT_REPLACE)
                // Standing drains are matched by the same car record id, which is the column
                // insertStandingDrain writes.
                database.delete("standing_drain", "car_record_id = ?", arrayOf(carRecordId.toString()))
            }
            // Marks the transaction for commit; endTransaction in the finally block commits only
            // when this line was reached.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Merges a car-history record into an existing trip: the car's end,
     * distance, energy and duration win, the trip's own SoC and temperature
     * readings win, and the trip becomes [TripSource.CAR_HISTORY_UPGRADED].
     */
    fun upgradeTrip(id: Long, imported: TripRecord): Int {
        // Returns 0 when no trip has this id, otherwise the row count from updateTrip. Fields the
        // car fills take the imported value and fall back to the existing one only when the import
        // has null. For example, an existing end of null and an imported end of 9000 gives 9000,
        // while an existing start SoC of 80 beats an imported 78. carRecordId and
        // zeroDistanceDrain are copied from the import even when null or false, kwhPer100 is
        // cleared before withDerivedConsumption runs, and the two trace lines are combined through
        // Trace.of.
        val existing = trip(id) ?: return 0
        return updateTrip(
            existing.copy(
                endMillis = imported.endMillis ?: existing.endMillis,
                distanceKm = imported.distanceKm ?: existing.distanceKm,
                energyKwh = imported.energyKwh ?: existing.energyKwh,
                energySource = imported.energySource ?: existing.energySource,
                socStartPercent = existing.socStartPercent ?: imported.socStartPercent,
                socEndPercent = existing.socEndPercent ?: imported.socEndPercent,
                outsideTempStartC = existing.outsideTempStartC ?: imported.outsideTempStartC,
                outsideTempEndC = existing.outsideTempEndC ?: imported.outsideTempEndC,
                kwhPer100 = null,
                source = TripSource.CAR_HISTORY_UPGRADED,
                carRecordId = imported.carRecordId,
                carDurationSeconds = imported.carDurationSeconds ?: existing.carDurationSeconds,
                zeroDistanceDrain = imported.zeroDistanceDrain,
                trace = Trace.of(existing.trace?.line, imported.trace?.line),
            ).withDerivedConsumption(),
        )
    }

    /**
     * Holds the ids that deleteTrip writes for car-history trips; reading them into a set drops
     * any duplicates.
     */
    fun tombstonedCarRecordIds(): Set<Long> = db.query(
        "trip_tombstone", arrayOf("car_record_id"), null, null, null, null, null,
    ).use { cursor -> buildSet { while (cursor.moveToNext()) add(cursor.getLong(0)) } }

    /** Car-history record ids that already have a trip row. */
    fun knownCarRecordIds(): Set<Long> = db.query(
        "trip", arrayOf("car_record_id"), "car_record_id IS NOT NULL", null, null, null, null,
    ).use { cursor -> buildSet { while (cursor.moveToNext()) add(cursor.getLong(0)) } }

    /**
     * Own recordings without a car-history id that start at or after
     * [sinceMillis], as (id, start) pairs.
     */
    fun ownRecordedTripKeys(sinceMillis: Long): List<Pair<Long, Long>> = db.query(
        "trip",
        arrayOf("id", "start_millis"),
        "source = ? AND car_record_id IS NULL AND start_millis >= ?",
        arrayOf("OWN_RECORDING", sinceMillis.toString()),
        null, null, null,
    ).use { cursor ->
        buildList {
            // The source filter compares against the literal OWN_RECORDING because toValues stores
            // source.name. Renaming that TripSource constant would make this query match nothing.
            while (cursor.moveToNext()) add(cursor.getLong(0) to cursor.getLong(1))
        }
    }

    // ---- Live state ----

    /** The single live_state row with its open-trip marker, or null if none was written. */
    fun readLiveState(): Pair<LiveStateRecord, OpenTrip?>? = db.query(
        "live_state", null, "id = 1", null, null, null, null,
    ).use { cursor ->
        if (!cursor.moveToFirst()) return@use null
        // powerState is stored as an integer column and narrowed back to Int. The fence is read by
        // readFence, which returns null unless both of its columns are non-NULL.
        val live = LiveStateRecord(
            atMillis = cursor.getLong(cursor.getColumnIndexOrThrow("at_millis")),
            socPercent = cursor.nullableDouble("soc"),
            odometerKm = cursor.nullableDouble("odometer_km"),
            odometerFence = cursor.readFence("odometer_process_id", "odometer_epoch"),
            lifetimeEnergyKwh = cursor.nullableDouble("lifetime_energy_kwh"),
            powerState = cursor.nullableLong("power_state")?.toInt(),
        )
        // An open trip exists only when its start time is set. The other open-trip columns may
        // each be NULL on their own and then become null fields.
        val openStart = cursor.nullableLong("open_trip_start_millis")
        val open = openStart?.let {
            OpenTrip(
                startMillis = it,
                socStartPercent = cursor.nullableDouble("open_trip_soc"),
                odometerStartKm = cursor.nullableDouble("open_trip_odometer_km"),
                odometerStartFence =
                    cursor.readFence("open_trip_odometer_process_id", "open_trip_odometer_epoch"),
                lifetimeEnergyStartKwh =
                    cursor.nullableDouble("open_trip_lifetime_energy_kwh"),
                outsideTempStartC = cursor.nullableDouble("open_trip_outside_temp_c"),
                coverageComplete =
                    cursor.getInt(cursor.getColumnIndexOrThrow("open_trip_coverage_complete")) != 0,
            )
        }
        // The outer null means there is no live_state row. A row with no open trip gives a pair
        // whose second value is null.
        live to open
    }

    /**
     * Replaces row id 1 as a whole, so each column in these values is written every time, the
     * open-trip ones included. Passing a null trip therefore clears the open-trip marker as well
     * as storing the live readings.
     */
    fun writeLiveState(live: LiveStateRecord, trip: OpenTrip?) {
        db.insertWithOnConflict("live_state", null, ContentValues().apply {
            put("id", 1)
            put("at_millis", live.atMillis)
            putNullable("soc", live.socPercent)
            putNullable("odometer_km", live.odometerKm)
            putNullable("odometer_process_id", live.odometerFence?.processId)
            putNullable("odometer_epoch", live.odometerFence?.epoch)
            putNullable("lifetime_energy_kwh", live.lifetimeEnergyKwh)
            putNullable("power_state", live.powerState?.toLong())
            putNullable("open_trip_start_millis", trip?.startMillis)
            putNullable("open_trip_soc", trip?.socStartPercent)
            putNullable("open_trip_odometer_km", trip?.odometerStartKm)
            putNullable("open_trip_odometer_process_id", trip?.odometerStartFence?.processId)
            putNullable("open_trip_odometer_epoch", trip?.odometerStartFence?.epoch)
            putNullable("open_trip_lifetime_energy_kwh", trip?.lifetimeEnergyStartKwh)
            putNullable("open_trip_outside_temp_c", trip?.outsideTempStartC)
            // Only an explicit false stores 0. A null trip or coverageComplete true stores 1,
            // which matches what clearOpenTripMarker writes.
            put("open_trip_coverage_complete", if (trip?.coverageComplete == false) 0 else 1)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    // ---- Standing drains ----

    fun insertStandingDrain(record: StandingDrainRecord): Long =
        db.insertWithOnConflict("standing_drain", null, ContentValues().apply {
            put("start_millis", record.startMillis)
            put("end_millis", record.endMillis)
            putNullable("energy_kwh", record.energyKwh)
            putNullable("soc_start", record.socStartPercent)
            putNullable("soc_end", record.socEndPercent)
            // Car-history drains carry the record id so that deleteTrip can remove them with their
            // trip; other drains store NULL here.
            putNullable("car_record_id", record.carRecordId)
        }, SQLiteDatabase.CONFLICT_REPLACE)

    /**
     * Returns drains whose start is at or after startMillis, oldest first; there is no upper bound
     * on time.
     */
    fun standingDrains(startMillis: Long = 0L): List<StandingDrainRecord> = db.query(
        "standing_drain", null, "start_millis >= ?", arrayOf(startMillis.toString()),
        null, null, "start_millis ASC",
    ).use { cursor ->
        buildList {
            while (cursor.moveToNext()) add(
                StandingDrainRecord(
                    id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                    startMillis = cursor.getLong(cursor.getColumnIndexOrThrow("start_millis")),
                    endMillis = cursor.getLong(cursor.getColumnIndexOrThrow("end_millis")),
                    energyKwh = cursor.nullableDouble("energy_kwh"),
                    socStartPercent = cursor.nullableDouble("soc_start"),
                    socEndPercent = cursor.nullableDouble("soc_end"),
                    carRecordId = cursor.nullableLong("car_record_id"),
                ),
            )
        }
    }

    // ---- Charging sessions ----

    fun sessions(startMillis: Long = 0L, endMillis: Long = Long.MAX_VALUE): List<ChargingSession> =
        db.query(
            "charging_session", null, "start_millis >= ? AND start_millis <= ?",
            arrayOf(startMillis.toString(), endMillis.toString()), null, null,
            "start_millis ASC",
        ).use { cursor -> buildList { while (cursor.moveToNext()) add(cursor.readSession()) } }

    /**
     * As with trips, a session id of 0 leaves the id column out so SQLite assigns it; the new id,
     * or -1 on failure, is returned.
     */
    fun insertSession(session: ChargingSession): Long = db.insert("charging_session", null, session.toValues())

    /**
     * Rewrites every column of the row whose id equals session.id and returns the number of rows
     * changed.
     */
    fun updateSession(session: ChargingSession): Int =
        db.update("charging_session", session.toValues(), "id = ?", arrayOf(session.id.toString()))

    /**
     * Returns the session with this id, or null when none exists.
     */
    fun session(id: Long): ChargingSession? = db.query(
        "charging_session", null, "id = ?", arrayOf(id.toString()), null, null, null,
    ).use { cursor -> if (cursor.moveToFirst()) cursor.readSession() else null }

    /**
     * Drops automatic sessions below [minEnergyKwh] or without a measured
     * energy; manual sessions are never touched.
     */
    fun deleteJunkSessions(minEnergyKwh: Double): Int = db.delete(
        "charging_session",
        "manual = 0 AND (energy_kwh IS NULL OR energy_kwh < ?)",
        arrayOf(minEnergyKwh.toString()),
    )

    fun deleteSession(id: Long) {
        // Deletes the charging_session row with this id; an unknown id deletes nothing.
        db.delete("charging_session", "id = ?", arrayOf(id.toString()))
    }

    // ---- Battery snapshots ----

    fun insertBatterySnapshot(snapshot: BatterySnapshot): Long =
        db.insert("battery_snapshot", null, ContentValues().apply {
            // The timestamp, the two SoC values and the energy added are always written, and
            // batterySnapshots reads them back with getDouble, so they have no null form. The
            // other measurements may be NULL.
            put("at_millis", snapshot.atMillis)
            putNullable("odometer_km", snapshot.odometerKm)
            put("soc_start", snapshot.socStartPercent)
            put("soc_end", snapshot.socEndPercent)
            put("energy_added_kwh", snapshot.energyAddedKwh)
            putNullable("implied_capacity_kwh", snapshot.impliedCapacityKwh)
            putNullable("car_reported_soh_percent", snapshot.carReportedSohPercent)
            putNullable("cell_voltage_spread_v", snapshot.cellVoltageSpreadV)
            putNullable("battery_temp_avg_c", snapshot.batteryTempAvgC)
            // session_id links the snapshot to a charging session when there is one.
            putNullable("session_id", snapshot.sessionId)
        })

    /** Ordered oldest-first. */
    fun batterySnapshots(): List<BatterySnapshot> = db.query(
        "battery_snapshot", null, null, null, null, null, "at_millis ASC",
    ).use { cursor ->
        buildList {
            // Each row becomes a BatterySnapshot in timestamp order, with nullable columns read
            // through the missing-or-NULL helpers.
            while (cursor.moveToNext()) add(
                BatterySnapshot(
                    id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                    atMillis = cursor.getLong(cursor.getColumnIndexOrThrow("at_millis")),
                    odometerKm = cursor.nullableDouble("odometer_km"),
                    socStartPercent = cursor.getDouble(cursor.getColumnIndexOrThrow("soc_start")),
                    socEndPercent = cursor.getDouble(cursor.getColumnIndexOrThrow("soc_end")),
                    energyAddedKwh = cursor.getDouble(cursor.getColumnIndexOrThrow("energy_added_kwh")),
                    impliedCapacityKwh = cursor.nullableDouble("implied_capacity_kwh"),
                    carReportedSohPercent = cursor.nullableDouble("car_reported_soh_percent"),
                    cellVoltageSpreadV = cursor.nullableDouble("cell_voltage_spread_v"),
                    batteryTempAvgC = cursor.nullableDouble("battery_temp_avg_c"),
                    sessionId = cursor.nullableLong("session_id"),
                ),
            )
        }
    }

    /** Charge-curve capture: all points of a session are written in one transaction. */
    fun insertCurvePoints(sessionId: Long, points: List<CurvePoint>) {
        // An empty list returns at once, so no transaction is opened.
        if (points.isEmpty()) return
        val database = db
        database.beginTransaction()
        try {
            // All rows share the given session id. SQLiteDatabase.insert reports a failed row by
            // returning -1 rather than throwing, so such a row is skipped and the rest still
            // commit. A thrown exception rolls back every point.
            points.forEach { point ->
                database.insert("charge_curve_point", null, ContentValues().apply {
                    put("session_id", sessionId)
                    put("at_millis", point.atMillis)
                    put("power_kw", point.powerKw)
                    putNullable("soc", point.socPercent)
                    putNullable("battery_temp_c", point.batteryTempC)
                    putNullable("cell_voltage_max_v", point.cellVoltageMaxV)
                })
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Points for one session come back in timestamp order; the row id column is not read.
     */
    fun curvePoints(sessionId: Long): List<CurvePoint> = db.query(
        "charge_curve_point",
        null,
        "session_id = ?",
        arrayOf(sessionId.toString()),
        null,
        null,
        "at_millis ASC",
    ).use { cursor ->
        buildList {
            while (cursor.moveToNext()) add(
                CurvePoint(
                    atMillis = cursor.getLong(cursor.getColumnIndexOrThrow("at_millis")),
                    powerKw = cursor.getDouble(cursor.getColumnIndexOrThrow("power_kw")),
                    socPercent = cursor.nullableDouble("soc"),
                    batteryTempC = cursor.nullableDouble("battery_temp_c"),
                    cellVoltageMaxV = cursor.nullableDouble("cell_voltage_max_v"),
                ),
            )
        }
    }

    // ---- Route data ----

    fun insertRoutePoints(points: List<RoutePoint>) {
        // An empty list returns without opening a transaction.
        if (points.isEmpty()) return
        val database = db
        database.beginTransaction()
        try {
            // Follows the same transaction pattern as insertCurvePoints: a thrown exception rolls
            // back all points, while a failed insert that returns -1 does not.
            points.forEach { point ->
                database.insert("route_point", null, ContentValues().apply {
                    // Points written with a null trip id stay unowned until attachRoutePoints
                    // claims them by timestamp.
                    putNullable("trip_id", point.tripId)
                    put("at_millis", point.atMillis)
                    put("latitude", point.latitude)
                    put("longitude", point.longitude)
                    putNullable("speed_kmh", point.speedKmh)
                    putNullable("altitude_m", point.altitudeM)
                })
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /** Ordered oldest-first. */
    fun routePoints(tripId: Long): List<RoutePoint> = db.query(
        "route_point", null, "trip_id = ?", arrayOf(tripId.toString()),
        null, null, "at_millis ASC",
    ).use { cursor -> buildList { while (cursor.moveToNext()) add(cursor.readRoutePoint()) } }

    // ---- Parked sessions ----

    fun insertParkedSession(session: ParkedSession): Long =
        db.insert("parked_session", null, ContentValues().apply {
            // The new row id is returned, or -1 on failure. Start and end SoC are required here
            // and are read back with getDouble.
            put("start_millis", session.startMillis)
            put("end_millis", session.endMillis)
            put("soc_start", session.socStartPercent)
            put("soc_end", session.socEndPercent)
            putNullable("energy_lost_kwh", session.energyLostKwh)
            putNullable("odometer_start_km", session.odometerStartKm)
            putNullable("odometer_end_km", session.odometerEndKm)
            // A null Boolean becomes SQL NULL, true becomes 1 and false becomes 0;
            // readParkedSession maps these back.
            putNullable("sentry_on", session.sentryOn?.let { if (it) 1L else 0L })
            putNullable("outside_temp_avg_c", session.outsideTempAvgC)
            // Stores the ParkStartCapture constant name, which readParkedSession turns back into
            // the constant with valueOf.
            put("start_capture", session.startCapture.name)
            put("wake_count", session.wakeCount)
        })

    /** Rewrites the end fields and the wake count of an existing row. */
    fun updateParkedSession(session: ParkedSession): Int =
        db.update("parked_session", ContentValues().apply {
            // Start time, start SoC, start odometer, sentry flag, outside temperature and start
            // capture keep their stored values. Returns 0 when session.id matches no row.
            put("end_millis", session.endMillis)
            put("soc_end", session.socEndPercent)
            putNullable("energy_lost_kwh", session.energyLostKwh)
            putNullable("odometer_end_km", session.odometerEndKm)
            put("wake_count", session.wakeCount)
        }, "id = ?", arrayOf(session.id.toString()))

    /**
     * Orders by end time descending with LIMIT 1, so the list holds at most one session, and
     * firstOrNull returns null only when the table is empty.
     */
    fun lastParkedSession(): ParkedSession? = db.query(
        "parked_session", null, null, null, null, null, "end_millis DESC", "1",
    ).use { cursor -> buildList { while (cursor.moveToNext()) add(cursor.readParkedSession()) }.firstOrNull() }

    /** Oldest-first. */
    fun parkedSessions(startMillis: Long = 0L): List<ParkedSession> = db.query(
        "parked_session", null, "start_millis >= ?", arrayOf(startMillis.toString()),
        null, null, "start_millis ASC",
    ).use { cursor -> buildList { while (cursor.moveToNext()) add(cursor.readParkedSession()) } }

    // ---- Tariff ----

    /** Oldest-first by start. */
    fun tariffTimeline(): TariffTimeline = TariffTimeline(
        db.query("tariff_period", null, null, null, null, null, "start_millis ASC").use { cursor ->
            buildList {
                // Each row becomes a TariffPeriod; the trip pricing rule is rebuilt from its
                // stored name and the optional fixed price.
                while (cursor.moveToNext()) add(
                    TariffPeriod(
                        startMillis = cursor.getLong(cursor.getColumnIndexOrThrow("start_millis")),
                        acPricePerKwh = cursor.getDouble(cursor.getColumnIndexOrThrow("ac_price_per_kwh")),
                        dcPricePerKwh = cursor.getDouble(cursor.getColumnIndexOrThrow("dc_price_per_kwh")),
                        acLossPercent = cursor.getDouble(cursor.getColumnIndexOrThrow("ac_loss_percent")),
                        dcLossPercent = cursor.getDouble(cursor.getColumnIndexOrThrow("dc_loss_percent")),
                        tripRule = TripPricingRule.parse(
                            cursor.getString(cursor.getColumnIndexOrThrow("trip_rule")),
                            cursor.nullableDouble("trip_rule_fixed_price"),
                        ),
                    ),
                )
            }
        },
    )

    /** Insert or replace by start_millis. */
    fun putTariffPeriod(period: TariffPeriod) {
        db.insertWithOnConflict("tariff_period", null, ContentValues().apply {
            put("start_millis", period.startMillis)
            put("ac_price_per_kwh", period.acPricePerKwh)
            put("dc_price_per_kwh", period.dcPricePerKwh)
            put("ac_loss_percent", period.acLossPercent)
            put("dc_loss_percent", period.dcLossPercent)
            // The rule is stored as the name that TripPricingRule.nameOf gives. Its price goes in
            // a separate column only for a Fixed rule; every other rule stores NULL there, which
            // tariffTimeline passes to TripPricingRule.parse as null.
            put("trip_rule", TripPricingRule.nameOf(period.tripRule))
            putNullable("trip_rule_fixed_price", (period.tripRule as? TripPricingRule.Fixed)?.pricePerKwh)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteTariffPeriod(startMillis: Long) {
        // Deletes the period whose start equals startMillis exactly; no other period changes.
        db.delete("tariff_period", "start_millis = ?", arrayOf(startMillis.toString()))
    }

    /**
     * Commits only when body returns normally, and the result is returned after the success mark
     * is set. If body throws, endTransaction rolls back and the exception propagates. The database
     * is captured once so that begin and end apply to the same reference.
     */
    fun <T> transaction(body: () -> T): T {
        val database = db
        database.beginTransaction()
        try {
            val result = body()
            database.setTransactionSuccessful()
            return result
        } finally {
            database.endTransaction()
        }
    }
}

// Functional SQL utils + the trip / charging / parked row codecs。
// 成对的读写并排放，一起漂移。

/** 把可空值写进 [ContentValues]：null 写成 SQL NULL。 */
internal fun ContentValues.putNullable(key: String, value: Long?) =
    if (value == null) putNull(key) else put(key, value)

/**
 * Follows the same rule as the Long overload. Only Long? and Double? overloads exist, so callers
 * turn Int? and Boolean? values into Long first, as with powerState, gunStateAtDetection and
 * sentryOn.
 */
internal fun ContentValues.putNullable(key: String, value: Double?) =
    if (value == null) putNull(key) else put(key, value)

/** 把 Cursor 的每一行映成 [T]，把 while(moveToNext) 循环收进来。 */
internal fun <T> Cursor.map(body: Cursor.() -> T): List<T> {
    // Reading starts from the cursor's current position. Because moveToNext advances first, every
    // row is visited on a fresh cursor, but rows already passed are not. The cursor is not closed
    // here.
    val list = ArrayList<T>()
    while (moveToNext()) list.add(body())
    return list
}

/** `column` 的 Double，缺列（列未加）或 NULL → null。 */
internal fun Cursor.nullableDouble(column: String): Double? {
    // getColumnIndex returns -1 for an unknown column instead of throwing, unlike
    // getColumnIndexOrThrow, so the index check must come before isNull.
    val i = getColumnIndex(column)
    return if (i < 0 || isNull(i)) null else getDouble(i)
}

/**
 * Applies the same missing-or-NULL rule for Long; readers narrow the result to Int where the
 * domain field is Int.
 */
internal fun Cursor.nullableLong(column: String): Long? {
    val i = getColumnIndex(column)
    return if (i < 0 || isNull(i)) null else getLong(i)
}

/**
 * Used for enum names and the note column. A missing column gives null, but a stored name that
 * matches no constant makes the caller's valueOf throw.
 */
internal fun Cursor.nullableString(column: String): String? {
    val i = getColumnIndex(column)
    return if (i < 0 || isNull(i)) null else getString(i)
}

/** 一对 odometer-fence 列（[beginCol] = 行首、[endCol] = 行尾）读成 [OdometerFence]；任一缺或 NULL 即 null。 */
private fun Cursor.readFence(beginCol: String, endCol: String): OdometerFence? {
    // Both columns must be present and non-NULL, so a process id with a NULL epoch gives null
    // rather than a half-filled fence. The callers pass the process-id column first and the epoch
    // column second.
    val begin = nullableLong(beginCol) ?: return null
    val end = nullableLong(endCol) ?: return null
    return OdometerFence(begin, end)
}

/** 把 [TripRecord] 投成 trips 行。id 为 0（新插）时省略让 rowid 生效，非 0（更新）时写入以定位行。 */
private fun TripRecord.toValues(): ContentValues = ContentValues().apply {
    if (id != 0L) put("id", id)
    put("start_millis", startMillis)
    putNullable("end_millis", endMillis)
    putNullable("distance_km", distanceKm)
    putNullable("energy_kwh", energyKwh)
    // A null energy source stores SQL NULL, and readTrip turns that back into null. A non-null
    // name must match a TripEnergySource constant when it is read back.
    put("energy_source", energySource?.name)
    putNullable("kwh_per_100", kwhPer100)
    putNullable("soc_start", socStartPercent)
    putNullable("soc_end", socEndPercent)
    putNullable("outside_temp_start_c", outsideTempStartC)
    putNullable("outside_temp_end_c", outsideTempEndC)
    putNullable("avg_speed_kmh", avgSpeedKmh)
    putNullable("battery_temp_min_c", batteryTempMinC)
    putNullable("battery_temp_avg_c", batteryTempAvgC)
    putNullable("battery_temp_max_c", batteryTempMaxC)
    putNullable("cost", cost)
    putNullable("cost_price_per_kwh", costPricePerKwh)
    // Booleans are stored as 0 and 1, and the readers treat any non-zero value as true.
    put("cost_is_estimate", if (costIsEstimate) 1 else 0)
    // source is required: readTrip calls TripSource.valueOf on it without a null check, so the
    // stored name must match a constant.
    put("source", source.name)
    putNullable("car_record_id", carRecordId)
    putNullable("car_duration_seconds", carDurationSeconds)
    put("zero_distance_drain", if (zeroDistanceDrain) 1 else 0)
    // The note column holds the trace line, which readTrip turns back into a trace through
    // Trace.read.
    put("note", trace?.line)
}

/** 把 [ChargingSession] 投成 charge_sessions 行。id 为 0（新插）时省略让 rowid 生效，
 *  非 0（更新）时写入以定位行。 */
private fun ChargingSession.toValues(): ContentValues = ContentValues().apply {
    if (id != 0L) put("id", id)
    put("start_millis", startMillis)
    put("end_millis", endMillis)
    putNullable("soc_start", socStartPercent)
    putNullable("soc_end", socEndPercent)
    putNullable("energy_kwh", energyKwh)
    put("energy_source", energySource?.name)
    putNullable("energy_from_soc_kwh", energyFromSocKwh)
    putNullable("peak_power_kw", peakPowerKw)
    putNullable("average_power_kw", averagePowerKw)
    put("type", type?.name)
    putNullable("cost", cost)
    putNullable("cost_price_per_kwh", costPricePerKwh)
    putNullable("cost_loss_percent", costLossPercent)
    putNullable("meter_reading_kwh", meterReadingKwh)
    put("priced_by_hand", if (pricedByHand) 1 else 0)
    putNullable("battery_temp_min_c", batteryTempMinC)
    putNullable("battery_temp_avg_c", batteryTempAvgC)
    putNullable("battery_temp_max_c", batteryTempMaxC)
    putNullable("cell_voltage_min_v", cellVoltageMinV)
    putNullable("cell_voltage_max_v", cellVoltageMaxV)
    putNullable("aux_voltage_v", auxVoltageV)
    putNullable("outside_temp_c", outsideTempC)
    // Status and detection path are stored as constant names with no null form. readSession reads
    // them with getString and valueOf, so both columns must be non-NULL.
    put("status", status.name)
    put("detection_path", detectionPath.name)
    // The Int? is widened to Long? to use the Long overload, and readSession narrows it back to
    // Int.
    putNullable("gun_state_at_detection", gunStateAtDetection?.toLong())
    putNullable("latitude", latitude)
    putNullable("longitude", longitude)
    // The 0 or 1 written here is what the manual = 0 filter of deleteJunkSessions compares
    // against.
    put("manual", if (manual) 1 else 0)
    put("type_basis", typeBasis?.name)
    put("note", trace?.line)
}

/** 读 Cursor 当前行投成 [ChargingSession]。可空列经 [nullableDouble] 读，缺列（老库）与 NULL 都
 *  成 null。非空的布尔列按 0/1 存。 */
private fun Cursor.readSession(): ChargingSession = ChargingSession(
    id = getLong(getColumnIndexOrThrow("id")),
    startMillis = getLong(getColumnIndexOrThrow("start_millis")),
    endMillis = getLong(getColumnIndexOrThrow("end_millis")),
    socStartPercent = nullableDouble("soc_start"),
    socEndPercent = nullableDouble("soc_end"),
    energyKwh = nullableDouble("energy_kwh"),
    energySource = nullableString("energy_source")?.let { ChargeEnergySource.valueOf(it) },
    energyFromSocKwh = nullableDouble("energy_from_soc_kwh"),
    peakPowerKw = nullableDouble("peak_power_kw"),
    averagePowerKw = nullableDouble("average_power_kw"),
    type = nullableString("type")?.let { ChargeType.valueOf(it) },
    cost = nullableDouble("cost"),
    costPricePerKwh = nullableDouble("cost_price_per_kwh"),
    costLossPercent = nullableDouble("cost_loss_percent"),
    meterReadingKwh = nullableDouble("meter_reading_kwh"),
    pricedByHand = getInt(getColumnIndexOrThrow("priced_by_hand")) != 0,
    batteryTempMinC = nullableDouble("battery_temp_min_c"),
    batteryTempAvgC = nullableDouble("battery_temp_avg_c"),
    batteryTempMaxC = nullableDouble("battery_temp_max_c"),
    cellVoltageMinV = nullableDouble("cell_voltage_min_v"),
    cellVoltageMaxV = nullableDouble("cell_voltage_max_v"),
    auxVoltageV = nullableDouble("aux_voltage_v"),
    outsideTempC = nullableDouble("outside_temp_c"),
    status = ChargingStatus.valueOf(getString(getColumnIndexOrThrow("status"))),
    detectionPath = ChargeDetectionPath.valueOf(getString(getColumnIndexOrThrow("detection_path"))),
    gunStateAtDetection = nullableLong("gun_state_at_detection")?.toInt(),
    latitude = nullableDouble("latitude"),
    longitude = nullableDouble("longitude"),
    manual = getInt(getColumnIndexOrThrow("manual")) != 0,
    typeBasis = nullableString("type_basis")?.let { ChargeTypeBasis.valueOf(it) },
    trace = Trace.read(nullableString("note")),
)

/** 读 Cursor 当前行投成 [TripRecord]。可空列经 [nullableDouble] 读，缺列（老库）与 NULL 都成 null。 */
private fun Cursor.readTrip(): TripRecord = TripRecord(
    id = getLong(getColumnIndexOrThrow("id")),
    startMillis = getLong(getColumnIndexOrThrow("start_millis")),
    endMillis = nullableLong("end_millis"),
    distanceKm = nullableDouble("distance_km"),
    energyKwh = nullableDouble("energy_kwh"),
    energySource = nullableString("energy_source")?.let { TripEnergySource.valueOf(it) },
    kwhPer100 = nullableDouble("kwh_per_100"),
    socStartPercent = nullableDouble("soc_start"),
    socEndPercent = nullableDouble("soc_end"),
    outsideTempStartC = nullableDouble("outside_temp_start_c"),
    outsideTempEndC = nullableDouble("outside_temp_end_c"),
    avgSpeedKmh = nullableDouble("avg_speed_kmh"),
    batteryTempMinC = nullableDouble("battery_temp_min_c"),
    batteryTempAvgC = nullableDouble("battery_temp_avg_c"),
    batteryTempMaxC = nullableDouble("battery_temp_max_c"),
    cost = nullableDouble("cost"),
    costPricePerKwh = nullableDouble("cost_price_per_kwh"),
    costIsEstimate = getInt(getColumnIndexOrThrow("cost_is_estimate")) != 0,
    source = TripSource.valueOf(getString(getColumnIndexOrThrow("source"))),
    carRecordId = nullableLong("car_record_id"),
    carDurationSeconds = nullableLong("car_duration_seconds"),
    zeroDistanceDrain = getInt(getColumnIndexOrThrow("zero_distance_drain")) != 0,
    trace = Trace.read(nullableString("note")),
)

/** 读 Cursor 当前行投成 [RoutePoint]。可空列（trip_id / speed_kmh / altitude_m）经 [nullableDouble] /
 *  [nullableLong] 读，缺列与 NULL 都成 null。 */
private fun Cursor.readRoutePoint(): RoutePoint = RoutePoint(
    id = getLong(getColumnIndexOrThrow("id")),
    tripId = nullableLong("trip_id"),
    atMillis = getLong(getColumnIndexOrThrow("at_millis")),
    latitude = getDouble(getColumnIndexOrThrow("latitude")),
    longitude = getDouble(getColumnIndexOrThrow("longitude")),
    speedKmh = nullableDouble("speed_kmh"),
    altitudeM = nullableDouble("altitude_m"),
)

/** 读 Cursor 当前行投成 [ParkedSession]。可空列（energy_lost_kwh / odometer 两端 / sentry_on）经
 *  [nullableDouble] / [nullableLong] 读。sentry_on 由 INTEGER(0/1) 解回 Boolean? —— 0 false、非 0 true、NULL unknown。 */
private fun Cursor.readParkedSession(): ParkedSession = ParkedSession(
    id = getLong(getColumnIndexOrThrow("id")),
    startMillis = getLong(getColumnIndexOrThrow("start_millis")),
    endMillis = getLong(getColumnIndexOrThrow("end_millis")),
    socStartPercent = getDouble(getColumnIndexOrThrow("soc_start")),
    socEndPercent = getDouble(getColumnIndexOrThrow("soc_end")),
    energyLostKwh = nullableDouble("energy_lost_kwh"),
    odometerStartKm = nullableDouble("odometer_start_km"),
    odometerEndKm = nullableDouble("odometer_end_km"),
    sentryOn = nullableLong("sentry_on")?.let { it != 0L },
    outsideTempAvgC = nullableDouble("outside_temp_avg_c"),
    startCapture = ParkStartCapture.valueOf(getString(getColumnIndexOrThrow("start_capture"))),
    wakeCount = getInt(getColumnIndexOrThrow("wake_count")),
)

/** [body] 包进一个事务：成功才提交，异常则回滚后再抛，事务总被关闭。 */
internal fun <T> SQLiteDatabase.transaction(body: SQLiteDatabase.() -> T): T {
    // Uses the same commit-or-roll-back pattern as HistoryStore.transaction, but the body runs
    // with the database as receiver, so it can call SQLiteDatabase methods directly.
    beginTransaction()
    try {
        val result = body()
        setTransactionSuccessful()
        return result
    } finally {
        endTransaction()
    }
}
