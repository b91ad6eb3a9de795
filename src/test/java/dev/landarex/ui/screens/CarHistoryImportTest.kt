/*
 * Tests that the trips feature's sync reads drive rows from an SQLite file at
 * energydata/energydata.db under external storage and stores them as CAR_HISTORY trips.
 * carDatabase writes that file with two rows, one flagged deleted. Each test grants
 * READ_EXTERNAL_STORAGE and then syncs, either through the data page's "Run now" button or by
 * calling runSync directly. The second test syncs twice and adds a row between the runs. It checks
 * that the second report counts only the new row.
 */
package dev.landarex.ui.screens

import android.Manifest
import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.R
import dev.landarex.core.trips.TripSource
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.LandaRexTheme
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** "Run now" on the data page imports the drives of the car's own energydata.db (a copy built here). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class CarHistoryImportTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The trips feature from the app graph; both tests query its store for the trips the sync
     * wrote.
     */
    private val feature = AppGraph.app.tripsRef.get()

    /** The car's table as the reader queries it: times in seconds, trip in km, electricity in kWh. */
    private fun carDatabase() {
        // mkdirs makes the directory so that openOrCreateDatabase can create the file in it. It
        // does nothing if the directory already exists.
        val dir = File(Environment.getExternalStorageDirectory(), "energydata").apply { mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(File(dir, "energydata.db"), null).use { db ->
            db.execSQL(
                "CREATE TABLE EnergyConsumption (_id INTEGER PRIMARY KEY, start_timestamp INTEGER, end_timestamp INTEGER, " +
                    "duration INTEGER, trip REAL, electricity REAL, is_deleted INTEGER)",
            )
            val insert = "INSERT INTO EnergyConsumption VALUES (?, ?, ?, ?, ?, ?, ?)"
            // Record 7 has a duration of 2,400 s, which is end minus start (1_760_002_400 −
            // 1_760_000_000), with 31.5 km and 5.2 kWh, and is not deleted. It is the only row the
            // first test expects imported.
            db.execSQL(insert, arrayOf<Any>(7, 1_760_000_000L, 1_760_002_400L, 2_400, 31.5, 5.2, 0))
            // Record 8 has is_deleted = 1, so it must be left out of the import.
            db.execSQL(insert, arrayOf<Any>(8, 1_760_090_000L, 1_760_091_200L, 1_200, 9.0, 1.6, 1))
        }
    }

    @Test
    fun runNowImportsTheCarsLiveDrives() {
        carDatabase()
        // The file is written first, then the permission is granted on the shadow application
        // before any sync reads it.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val trips = AppGraph.viewModels()[TripsViewModel::class.java]
        rule.setContent { LandaRexTheme(dark = true) { DataScreen(trips, Navigator()) } }

        rule.onNodeWithText(context.getString(R.string.s_data_run_now)).performScrollTo().performClick()
        // Polls for up to 10 s and idles the main looper on each pass so that posted work runs. It
        // stops once a sync report exists and the view model is no longer busy.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            trips.ui.value.lastSync != null && !trips.ui.value.busy
        }

        // The deleted record (is_deleted = 1) is not imported.
        val imported = feature.store.trips().filter { it.source == TripSource.CAR_HISTORY }
        // Only record 7 is present; record 8 was skipped as deleted.
        assertEquals(listOf(7L), imported.map { it.carRecordId })
        assertEquals(31.5, imported.single().distanceKm!!, 1e-9)
        // The report counts the one row that was imported.
        assertEquals(1, trips.ui.value.lastSync!!.imported)
    }

    @Test
    fun aLaterSyncImportsTheDrivesTheCarAddedSince() {
        carDatabase()
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The first sync stores record 7, so the second sync's count can show the later row on its
        // own.
        runBlocking { feature.runSync() }
        val car = File(Environment.getExternalStorageDirectory(), "energydata/energydata.db")
        SQLiteDatabase.openDatabase(car.path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            db.execSQL(
                "INSERT INTO EnergyConsumption VALUES (?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any>(9, 1_760_200_000L, 1_760_201_800L, 1_800, 20.0, 3.4, 0),
            )
        }
        // Moves the file's modification time 60,000 ms forward, so the file no longer carries the
        // timestamp it had at the first sync.
        car.setLastModified(car.lastModified() + 60_000L)

        val report = runBlocking { feature.runSync() }

        // Only record 9 counts; record 7, stored by the first sync, is not counted again.
        assertEquals(1, report.imported)
        val imported = feature.store.trips().filter { it.source == TripSource.CAR_HISTORY }
        // mapNotNull drops trips without a car record id, and sorting makes the check independent
        // of the store's order.
        assertEquals(listOf(7L, 9L), imported.mapNotNull { it.carRecordId }.sorted())
    }
}
