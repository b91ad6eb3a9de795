package dev.landarex.trips

import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.util.Log
import dev.landarex.core.trips.CarTripRecord
import dev.landarex.core.trips.DirectoryListing
import dev.landarex.core.trips.HistoryPathObservation
import dev.landarex.core.trips.HistoryPathState
import dev.landarex.core.trips.HistoryPathVerdict
import java.io.File

/**
 * Where the car's own record of what it has spent lives - and the copy of it we read.
 *
 * The record is an SQLite database in an `energydata` directory. We read from a *copy*
 * in our own working directory, never the live file, and the WAL and shared-memory
 * files are copied along with it.
 */
class CarHistoryReader(
    /** Our own scratch space for the copy. */
    private val workingDirectory: File,
    private val readPermissionHeld: () -> Boolean = { true },
) {

    // Falls back to the fixed path when the platform call throws or returns null.
    private fun defaultRoot(): File =
        runCatching { Environment.getExternalStorageDirectory() }.getOrNull() ?: File(FALLBACK_ROOT)

    /**
     * The agreed answer.
     *   - [DirectoryListing.LISTED] - we could list the directory's databases.
     *   - [DirectoryListing.MISSING] - the listing failed, the read permission is held,
     *     and the directory does not exist.
     *   - [DirectoryListing.DENIED] - the listing failed in any other case.
     */
    fun locate(root: File = defaultRoot()): CarHistoryLookup {
        val directory = File(root, DIRECTORY_NAME)
        // A permission check that throws counts as not held, which steers a failed listing to
        // DENIED.
        val permission = runCatching { readPermissionHeld() }.getOrDefault(false)

        val listed = runCatching {
            // listFiles returns null when the directory cannot be listed, so null here, or a
            // thrown error, means the listing failed. An empty list still counts as listed.
            directory.listFiles { file -> file.isFile && file.name.endsWith(DATABASE_SUFFIX) }?.toList()
        }.onFailure { error ->
            Log.w(TAG, "could not enumerate ${directory.path}", error)
        }.getOrNull()

        val listing = when {
            listed != null -> DirectoryListing.LISTED
            permission -> {
                // Only a directory that definitely does not exist counts as missing; a
                // failed existence check reads as a denial.
                if (!runCatching { directory.exists() }.getOrDefault(true)) {
                    DirectoryListing.MISSING
                } else {
                    DirectoryListing.DENIED
                }
            }
            else -> DirectoryListing.DENIED
        }

        // When the listing shows no databases, try the known names one by one.
        val seen = when {
            // Known names are probed both when the listing failed and when it found no databases.
            // A name that throws on canRead counts as unreadable.
            listed?.isNotEmpty() == true -> emptyList()
            else -> KNOWN_NAMES.filter { name ->
                runCatching { File(directory, name).canRead() }.getOrDefault(false)
            }
        }

        val observation = HistoryPathObservation(
            readPermissionHeld = permission,
            listing = listing,
            databaseFilesSeen = listed?.size ?: 0,
            directlyReadableNames = seen,
        )
        // The verdict decides the outcome. A chosen file alone is not enough to report Found.
        val state = HistoryPathVerdict.of(observation)
        // The most recently modified listed database, otherwise the first known name
        // that could be read.
        val database = listed?.maxByOrNull { it.lastModified() }
            ?: seen.firstOrNull()?.let { File(directory, it) }

        // Found needs both a FOUND verdict and a file, so a FOUND verdict with nothing readable
        // still returns NoDatabase.
        return if (database != null && state == HistoryPathState.FOUND) {
            CarHistoryLookup.Found(
                source = database,
                fingerprint = fingerprintOf(database),
                modifiedAtMillis = modifiedAtMillis(database),
            )
        } else {
            CarHistoryLookup.NoDatabase(
                state = state,
                why = "${directory.path}: listing=$listing, permission=$permission",
            )
        }
    }

    // ------------------------------------------------------------------
    // Reading the copy
    // ------------------------------------------------------------------

    /** A copy safe to open while the car is still holding the original. */
    fun copyLocally(source: File): File? = runCatching {
        workingDirectory.mkdirs()
        val copy = File(workingDirectory, LOCAL_COPY_NAME)
        // The main file is copied before its WAL and shared-memory files.
        source.copyTo(copy, overwrite = true)
        for (suffix in SIDECAR_SUFFIXES) {
            val pending = File(source.parentFile, source.name + suffix)
            val pendingCopy = File(workingDirectory, LOCAL_COPY_NAME + suffix)
            // A sidecar left from an earlier copy is deleted when the source has none, so the new
            // copy is never opened with an old WAL beside it.
            if (pending.exists()) pending.copyTo(pendingCopy, overwrite = true)
            else if (pendingCopy.exists()) pendingCopy.delete()
        }
        copy
    }.onFailure { error ->
        Log.w(TAG, "could not copy the car's history", error)
    }.getOrNull()

    /**
     * Reads every record starting at or after [afterTimestamp] (Unix milliseconds - the
     * column is seconds), in time order.
     */
    fun readRecords(
        localCopy: File,
        afterTimestamp: Long = 0L,
    ): CarHistoryRead {
        val database = runCatching {
            // Opened on our copy, so anything written here touches only the copy, never the car's
            // file.
            SQLiteDatabase.openDatabase(localCopy.path, null, SQLiteDatabase.OPEN_READWRITE)
        }.onFailure { error ->
            Log.w(TAG, "could not open the copied history", error)
        }.getOrNull()
            ?: return CarHistoryRead.Unreadable("the copy of ${localCopy.name} would not open")

        return database.use { db ->
            runCatching {
                // The cursor reads columns by position, so the projection order must match the
                // getters below.
                db.query(
                    TABLE,
                    arrayOf(
                        "_id",
                        "start_timestamp",
                        "end_timestamp",
                        "duration",
                        "trip",
                        "electricity",
                        "is_deleted",
                    ),
                    "start_timestamp >= ?",
                    // Seconds, in the same unit the column is stored in.
                    arrayOf((afterTimestamp / 1_000L).toString()),
                    null,
                    null,
                    "start_timestamp ASC",
                ).use { cursor ->
                    buildList {
                        while (cursor.moveToNext()) {
                            add(
                                CarTripRecord(
                                    carId = cursor.getLong(0),
                                    startEpochSeconds = cursor.getLong(1),
                                    endEpochSeconds = cursor.getLong(2),
                                    durationSeconds = cursor.getLong(3),
                                    distanceKm = cursor.getDouble(4),
                                    energyKwh = cursor.getDouble(5),
                                    isDeleted = cursor.getInt(6) != 0,
                                ),
                            )
                        }
                    }
                }
            }.fold(
                onSuccess = { CarHistoryRead.Records(it) },
                onFailure = { error ->
                    Log.w(TAG, "could not read EnergyConsumption", error)
                    CarHistoryRead.Unreadable(
                        "EnergyConsumption would not answer: ${error.javaClass.simpleName}",
                    )
                },
            )
        }
    }

    /** Identifies the database's current state by its size and timestamps, and those of its WAL file. */
    fun fingerprintOf(source: File): String {
        val wal = File(source.parentFile, source.name + "-wal")
        // For example "energy.db:8192:5000|no-wal". A change to the database or to its WAL changes
        // the string.
        return "${source.name}:${source.length()}:${source.lastModified()}|" +
            (if (wal.exists()) "${wal.length()}:${wal.lastModified()}" else "no-wal")
    }

    /** When the record last changed on disk. */
    fun modifiedAtMillis(source: File): Long? {
        val wal = File(source.parentFile, source.name + "-wal")
        // lastModified gives 0 for a missing file, so the filter drops an absent WAL. The result
        // is null only when neither file reports a time.
        return listOf(source.lastModified(), wal.lastModified())
            .filter { it > 0L }
            .maxOrNull()
    }

    companion object {
        const val TAG = "CarHistory"
        const val DIRECTORY_NAME = "energydata"
        const val DATABASE_SUFFIX = ".db"
        const val TABLE = "EnergyConsumption"
        const val FALLBACK_ROOT = "/storage/emulated/0"
        const val LOCAL_COPY_NAME = "car-history-copy.db"
        const val WORKING_DIRECTORY_NAME = "car-history"

        /** The car's known database names, checked one by one when the listing shows none. */
        val KNOWN_NAMES = listOf(
            "EC_database.db",
            "energydata.db",
            "energy.db",
            "EnergyConsumption.db",
        )

        // The WAL and shared-memory files travel with the database.
        val SIDECAR_SUFFIXES = listOf("-wal", "-shm")
    }
}
