/*
 * Defines the SQLite open helper that creates, opens and forward-migrates the trips history store.
 * On a fresh install onCreate runs every statement of SCHEMA_V1 in order, and the new file is
 * stamped with VERSION directly. An older file is upgraded one schema step at a time, and a newer
 * file is refused. onConfigure turns on foreign keys for each connection before any of this runs.
 * VERSION, the migration branches and SCHEMA_V1 must change together, so a fresh install and an
 * upgraded one end in the same shape.
 */
package dev.landarex.trips

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

/**
 * Open helper for the history database: trips, route points, charging
 * sessions and their curves, standing drain, parked sessions, battery
 * snapshots, consumption samples, live state, tariffs and app settings.
 */
class HistoryDatabase(
    context: Context,
) : SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {

    init {
        // Set in the constructor so it is in place before the first connection opens. Write-ahead
        // logging lets readers keep working while a writer commits.
        setWriteAheadLoggingEnabled(true)
    }

    /** Foreign keys are enforced so that ON DELETE CASCADE takes effect. */
    override fun onConfigure(db: SQLiteDatabase) {
        // SQLite leaves foreign keys off on each new connection, and this hook runs on every open
        // before onCreate or onUpgrade. Without it, the ON DELETE CASCADE clauses on route_point
        // and charge_curve_point would be parsed but ignored. Deleting a trip or session would
        // then leave orphaned child rows.
        db.setForeignKeyConstraintsEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        // The statements run in list order, so each parent table must come before the tables and
        // indexes that reference it. SQLiteOpenHelper runs this inside a transaction and records
        // the version only on success. A failing statement therefore leaves no half-built schema
        // behind.
        SCHEMA_V1.forEach(db::execSQL)
    }

    /**
     * Migrations run forward only, and no data is discarded to get past one,
     * so a downgrade is refused.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // This surfaces from getWritableDatabase or getReadableDatabase. The file and its
        // user_version stay exactly as they were.
        throw IllegalStateException(
            "history database is at schema $oldVersion and this build expects $newVersion" +
                "; migrations run forward only and data is never discarded to resolve this",
        )
    }

    /**
     * Only called when the stored version is lower than VERSION. It runs inside the helper's
     * transaction, so every step either commits or rolls back together.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.i(TAG, "migrating history database from $oldVersion to $newVersion")
        // This tracks the schema reached so far. Each branch advances it by exactly one, so the
        // loop walks consecutive steps: from 1, one pass adds the column, sets version to 2 and
        // the loop exits.
        var version = oldVersion
        while (version < newVersion) {
            // A stored version with no branch throws. Because of the enclosing transaction, any
            // earlier steps in this run roll back, and the stored version stays at oldVersion.
            when (version) {
                // ALTER TABLE ADD COLUMN leaves type_basis NULL on existing rows. That matches
                // what a fresh install stores when no basis is written.
                1 -> {
                    // Schema 2 adds the column recording how a charge's type was settled.
                    db.execSQL("ALTER TABLE charging_session ADD COLUMN type_basis TEXT")
                    // This must equal the schema the branch produces. A branch that failed to
                    // advance the version would loop forever.
                    version = 2
                }
                // A new version must arrive with its migration.
                else -> throw IllegalStateException(
                    "no forward migration from schema $version" +
                        "; refusing to touch the data",
                )
            }
        }
    }

    companion object {
        /**
         * Changing the file name opens a new, empty database instead of migrating the existing
         * one.
         */
        const val DATABASE_NAME = "landarex-history.db"

        // 2: charging_session.type_basis.
        const val VERSION = 2
        /**
         * This is the log tag used for the migration message in onUpgrade.
         */
        const val TAG = "TripsHistory"

        /**
         * Despite its name, this list holds the current schema-2 shape, because onCreate builds
         * straight to VERSION without running onUpgrade. Each entry must be a single statement,
         * since execSQL runs only one statement per call. The unique indexes on car_record_id
         * still allow many rows with a NULL car_record_id, because SQLite treats NULLs as
         * distinct. Manual trips and drains therefore never collide on that index.
         */
        val SCHEMA_V1: List<String> = listOf(
            """
            CREATE TABLE trip (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                start_millis INTEGER NOT NULL,
                end_millis INTEGER,
                distance_km REAL,
                energy_kwh REAL,
                energy_source TEXT,
                kwh_per_100 REAL,
                soc_start REAL,
                soc_end REAL,
                outside_temp_start_c REAL,
                outside_temp_end_c REAL,
                avg_speed_kmh REAL,
                battery_temp_min_c REAL,
                battery_temp_avg_c REAL,
                battery_temp_max_c REAL,
                cost REAL,
                cost_price_per_kwh REAL,
                -- R-P7a: this cost still leans materially on the price assumed for energy
                -- bought before the app was watching, so it is an estimate, not a measurement.
                cost_is_estimate INTEGER NOT NULL DEFAULT 0,
                source TEXT NOT NULL,
                car_record_id INTEGER,
                car_duration_seconds INTEGER,
                zero_distance_drain INTEGER NOT NULL DEFAULT 0,
                note TEXT
            )
            """.trimIndent(),
            "CREATE INDEX trip_start ON trip (start_millis)",
            // A car record may produce a trip only once.
            "CREATE UNIQUE INDEX trip_car_record ON trip (car_record_id)",
            """
            CREATE TABLE route_point (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                trip_id INTEGER REFERENCES trip(id) ON DELETE CASCADE,
                at_millis INTEGER NOT NULL,
                latitude REAL NOT NULL,
                longitude REAL NOT NULL,
                speed_kmh REAL,
                altitude_m REAL
            )
            """.trimIndent(),
            "CREATE INDEX route_point_trip ON route_point (trip_id)",
            "CREATE INDEX route_point_time ON route_point (at_millis)",
            // Car records whose trips were deleted.
            """
            CREATE TABLE trip_tombstone (
                car_record_id INTEGER PRIMARY KEY,
                deleted_at_millis INTEGER NOT NULL
            )
            """.trimIndent(),
            """
            CREATE TABLE charging_session (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                start_millis INTEGER NOT NULL,
                end_millis INTEGER NOT NULL,
                soc_start REAL,
                soc_end REAL,
                energy_kwh REAL,
                energy_source TEXT,
                energy_from_soc_kwh REAL,
                peak_power_kw REAL,
                average_power_kw REAL,
                type TEXT,
                cost REAL,
                cost_price_per_kwh REAL,
                cost_loss_percent REAL,
                meter_reading_kwh REAL,
                priced_by_hand INTEGER NOT NULL DEFAULT 0,
                battery_temp_min_c REAL,
                battery_temp_avg_c REAL,
                battery_temp_max_c REAL,
                cell_voltage_min_v REAL,
                cell_voltage_max_v REAL,
                aux_voltage_v REAL,
                outside_temp_c REAL,
                status TEXT NOT NULL,
                detection_path TEXT NOT NULL,
                gun_state_at_detection INTEGER,
                latitude REAL,
                longitude REAL,
                manual INTEGER NOT NULL DEFAULT 0,
                -- Schema 2, and part of SCHEMA_V1 rather than of the migration because a
                -- fresh install must not be made to walk a migration to reach the shape
                -- it was created in. R-C20's provenance, for the type rather than for
                -- the energy: which of R-C22 to R-C25 settled AC or DC.
                type_basis TEXT,
                note TEXT
            )
            """.trimIndent(),
            "CREATE INDEX charging_session_start ON charging_session (start_millis)",
            "CREATE INDEX charging_session_status ON charging_session (status)",
            // Power curve of a charging session; deleting the session deletes its curve.
            """
            CREATE TABLE charge_curve_point (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                session_id INTEGER NOT NULL
                    REFERENCES charging_session(id) ON DELETE CASCADE,
                at_millis INTEGER NOT NULL,
                power_kw REAL NOT NULL,
                soc REAL,
                battery_temp_c REAL,
                cell_voltage_max_v REAL
            )
            """.trimIndent(),
            "CREATE INDEX charge_curve_point_session ON charge_curve_point (session_id, at_millis)",
            "CREATE TABLE standing_drain (\n    id INTEGER PRIMARY KEY AUTOINCREMENT,\n    start_millis INTEGER NOT NULL,\n    end_millis INTEGER NOT NULL,\n    energy_kwh REAL,\n    soc_start REAL,\n    soc_end REAL,\n    car_record_id INTEGER\n)",
            "CREATE UNIQUE INDEX standing_drain_car_record ON standing_drain (car_record_id)",
            "CREATE INDEX standing_drain_start ON standing_drain (start_millis)",
            "CREATE TABLE parked_session (\n    id INTEGER PRIMARY KEY AUTOINCREMENT,\n    start_millis INTEGER NOT NULL,\n    end_millis INTEGER NOT NULL,\n    soc_start REAL NOT NULL,\n    soc_end REAL NOT NULL,\n    energy_lost_kwh REAL,\n    odometer_start_km REAL,\n    odometer_end_km REAL,\n    sentry_on INTEGER,\n    outside_temp_avg_c REAL,\n    start_capture TEXT NOT NULL,\n    wake_count INTEGER NOT NULL DEFAULT 1\n)",
            "CREATE INDEX parked_session_start ON parked_session (start_millis)",
            "CREATE TABLE battery_snapshot (\n    id INTEGER PRIMARY KEY AUTOINCREMENT,\n    at_millis INTEGER NOT NULL,\n    odometer_km REAL,\n    soc_start REAL NOT NULL,\n    soc_end REAL NOT NULL,\n    energy_added_kwh REAL NOT NULL,\n    implied_capacity_kwh REAL,\n    car_reported_soh_percent REAL,\n    cell_voltage_spread_v REAL,\n    battery_temp_avg_c REAL,\n    session_id INTEGER\n)",
            "CREATE INDEX battery_snapshot_time ON battery_snapshot (at_millis)",
            "CREATE TABLE consumption_sample (\n    id INTEGER PRIMARY KEY AUTOINCREMENT,\n    at_millis INTEGER NOT NULL,\n    odometer_km REAL NOT NULL,\n    lifetime_energy_kwh REAL NOT NULL,\n    soc REAL,\n    ignition_session_id INTEGER NOT NULL\n)",
            "CREATE INDEX consumption_sample_time ON consumption_sample (at_millis)",
            // A single row, held to id = 1 by its CHECK.
            "CREATE TABLE live_state (\n    id INTEGER PRIMARY KEY CHECK (id = 1),\n    at_millis INTEGER NOT NULL,\n    soc REAL,\n    odometer_km REAL,\n    odometer_process_id INTEGER,\n    odometer_epoch INTEGER,\n    lifetime_energy_kwh REAL,\n    power_state INTEGER,\n    open_trip_start_millis INTEGER,\n    open_trip_soc REAL,\n    open_trip_odometer_km REAL,\n    open_trip_odometer_process_id INTEGER,\n    open_trip_odometer_epoch INTEGER,\n    open_trip_lifetime_energy_kwh REAL,\n    open_trip_outside_temp_c REAL,\n    open_trip_coverage_complete INTEGER NOT NULL DEFAULT 1\n)",
            // Tariff periods, keyed by the moment each one starts.
            "CREATE TABLE tariff_period (\n    start_millis INTEGER PRIMARY KEY,\n    ac_price_per_kwh REAL NOT NULL,\n    dc_price_per_kwh REAL NOT NULL,\n    ac_loss_percent REAL NOT NULL,\n    dc_loss_percent REAL NOT NULL,\n    trip_rule TEXT NOT NULL,\n    trip_rule_fixed_price REAL\n)",
            "CREATE TABLE app_setting (\n    key TEXT PRIMARY KEY,\n    value TEXT\n)",
        )
    }
}
