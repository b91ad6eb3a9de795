package dev.landarex.trips

import android.content.Context
import androidx.test.core.app.ApplicationProvider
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

    /** Exports one trip, deletes it, restores the archive and reads the trip back. */
    private fun roundTrip(passphrase: CharArray?) {
        val database = HistoryDatabase(context)
        val store = HistoryStore(database)
        val id = store.insertTrip(TripRecord(startMillis = 5_000L, endMillis = 65_000L, distanceKm = 2.0, source = TripSource.OWN_RECORDING))
        val backup = BackupService(context, database, "1.0")
        val bytes = ByteArrayOutputStream().also { backup.export(it, passphrase) }.toByteArray()
        store.deleteTrip(id, nowMillis = 70_000L)
        assertNull(store.trip(id))

        val outcome = backup.restore(ByteArrayInputStream(bytes), passphrase)

        assertTrue(outcome.toString(), outcome is RestoreOutcome.Restored)
        val reopened = HistoryStore(HistoryDatabase(context))
        assertEquals(2.0, reopened.trip(id)!!.distanceKm!!, 0.0)
        reopened.close()
    }

    @Test
    fun aPlainBackupRestoresTheHistory() = roundTrip(passphrase = null)

    @Test
    fun aSealedBackupRestoresWithItsPassphraseAndRefusesAnother() {
        roundTrip("correct horse".toCharArray())

        val database = HistoryDatabase(context)
        val backup = BackupService(context, database, "1.0")
        val bytes = ByteArrayOutputStream().also { backup.export(it, "one".toCharArray()) }.toByteArray()
        assertEquals(RestoreOutcome.WrongPassphrase, backup.restore(ByteArrayInputStream(bytes), "two".toCharArray()))
    }
}
