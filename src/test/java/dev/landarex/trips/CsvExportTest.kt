/*
 * Checks that the trips feature's CSV export writes one file per table into the given directory,
 * in a fixed order, with every file holding some text.
 */
package dev.landarex.trips

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CsvExportTest {

    @Test
    fun everyTableGoesToItsOwnFileWithAHeaderAndOneLinePerRow() {
        val context: Context = ApplicationProvider.getApplicationContext()
        val feature = AppGraph.app.tripsRef.get()
        feature.store.insertTrip(TripRecord(startMillis = 1_000L, endMillis = 61_000L, distanceKm = 1.5, source = TripSource.OWN_RECORDING))
        val dir = File(context.cacheDir, "csv")

        // The returned list is expected in the order below, which is why files[0] is read as the
        // trips table.
        val files = feature.csv.exportAll(dir)

        assertEquals(
            listOf("trips.csv", "charging-sessions.csv", "tariff-periods.csv", "route-points.csv", "standing-drain.csv"),
            files.map { it.name },
        )
        assertTrue(files.all { it.parentFile == dir && it.readText().isNotEmpty() })
        val trips = files[0].readLines()
        // Two lines: one header and one row for the trip inserted above.
        assertEquals(2, trips.size)
        assertTrue(trips[0].startsWith("id,start_millis,end_millis"))
    }
}
