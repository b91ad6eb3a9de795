/*
 * Round-trips the trip history through the backup. A trip is inserted, exported to bytes, deleted
 * and restored from the archive, then read from a fresh HistoryStore over the same database. A
 * sealed export restored with a different passphrase must yield WrongPassphrase.
 */
package dev.landarex.trips

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val feature = AppGraph.app.tripsRef.get()

    /** Exports one trip, deletes it, restores the archive and reads the trip back. */
    private fun roundTrip(passphrase: CharArray?) {
        val store = feature.store
        val id = store.insertTrip(TripRecord(startMillis = 5_000L, endMillis = 65_000L, distanceKm = 2.0, source = TripSource.OWN_RECORDING))
        // The export runs before the delete, so the archive still holds the trip that restore must
        // bring back.
        val bytes = ByteArrayOutputStream().also { feature.backup.export(it, passphrase) }.toByteArray()
        store.deleteTrip(id, nowMillis = 70_000L)
        assertNull(store.trip(id))

        val outcome = feature.backup.restore(ByteArrayInputStream(bytes), passphrase)

        assertTrue(outcome.toString(), outcome is RestoreOutcome.Restored)
        // A new HistoryStore on a fresh HistoryDatabase reads what restore wrote rather than state
        // held by feature.store, and it is closed after the check.
        val reopened = HistoryStore(HistoryDatabase(context))
        assertEquals(2.0, reopened.trip(id)!!.distanceKm!!, 0.0)
        reopened.close()
    }

    @Test
    fun aPlainBackupRestoresTheHistory() = roundTrip(passphrase = null)

    @Test
    fun aSealedBackupRestoresWithItsPassphraseAndRefusesAnother() {
        roundTrip("correct horse".toCharArray())

        val bytes = ByteArrayOutputStream().also { feature.backup.export(it, "one".toCharArray()) }.toByteArray()
        // WrongPassphrase is compared by equality, so restore must return that exact outcome.
        assertEquals(RestoreOutcome.WrongPassphrase, feature.backup.restore(ByteArrayInputStream(bytes), "two".toCharArray()))
    }
}
