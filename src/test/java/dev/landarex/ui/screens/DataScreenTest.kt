/*
 * Exercises the data page's export and backup controls against the trips feature's store. Export
 * is expected to write one CSV per table into the app's external files directory, or into filesDir
 * when that is null. The backup test first writes a plain copy and then a passphrase-sealed one to
 * the same file. It deletes the trip, shows that a wrong passphrase restores nothing, and then
 * restores both copies through the backup service directly. settle idles the main looper on each
 * poll so that view-model work can finish.
 */
package dev.landarex.ui.screens

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.R
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource
import dev.landarex.trips.HistoryDatabase
import dev.landarex.trips.HistoryStore
import dev.landarex.trips.RestoreOutcome
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.LandaRexTheme
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The data page writes every table as CSV, and writes backups that restore, sealed or plain. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class DataScreenTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val feature = AppGraph.app.tripsRef.get()
    /**
     * Export and backup files are looked for here; filesDir is used when there is no external
     * files directory.
     */
    private val dir = context.getExternalFilesDir(null) ?: context.filesDir

    /**
     * Polls for up to 5 s and idles the main looper on each pass before testing the condition.
     */
    private fun settle(condition: () -> Boolean) = rule.waitUntil(5_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun showPage(trips: TripsViewModel) =
        rule.setContent { LandaRexTheme(dark = true) { DataScreen(trips, Navigator()) } }

    @Test
    fun exportWritesOneCsvPerTableWithTheStoredTrip() {
        // A single trip of 42.5 km is stored before the page is composed; its distance must appear
        // in trips.csv.
        feature.store.insertTrip(TripRecord(startMillis = 1_000_000L, endMillis = 2_000_000L, distanceKm = 42.5, source = TripSource.OWN_RECORDING))
        val trips = AppGraph.viewModels()[TripsViewModel::class.java]
        showPage(trips)

        rule.onNodeWithText(context.getString(R.string.s_data_export)).performScrollTo().performClick()
        // Export is done once a notice is shown and the view model is no longer busy.
        settle { trips.ui.value.notice != null && !trips.ui.value.busy }

        val trip = File(dir, "trips.csv")
        assertTrue(trip.readText().contains("42.5"))
        // The other four tables have no rows here; only each file's existence is checked.
        for (name in listOf("charging-sessions.csv", "tariff-periods.csv", "route-points.csv", "standing-drain.csv")) {
            assertTrue(name, File(dir, name).isFile)
        }
    }

    @Test
    fun aPlainAndASealedBackupBothRestoreAndAWrongPassphraseReplacesNothing() {
        // The id is kept so the trip can be deleted and then looked up after the restores.
        val id = feature.store.insertTrip(TripRecord(startMillis = 5_000L, endMillis = 65_000L, distanceKm = 2.0, source = TripSource.OWN_RECORDING))
        val trips = AppGraph.viewModels()[TripsViewModel::class.java]
        val file = File(dir, "landarex-backup.bin")
        showPage(trips)
        val write = context.getString(R.string.s_data_write_backup)

        // Plain: no passphrase typed.
        rule.onNodeWithText(write).performScrollTo().performClick()
        // The plain backup is written with the passphrase field still empty.
        settle { file.isFile && !trips.ui.value.busy }
        // The bytes are kept in memory because the sealed write replaces the same file.
        val plain = file.readBytes()

        // Sealed with a passphrase.
        rule.onNode(hasSetTextAction()).performScrollTo().performTextReplacement("correct horse")
        rule.onNodeWithText(write).performScrollTo().performClick()
        // A change in the file's bytes shows that the sealed write has happened. A non-empty
        // entries list shows that the page has loaded the trip.
        settle { !file.readBytes().contentEquals(plain) && !trips.ui.value.busy && trips.ui.value.entries.isNotEmpty() }
        // Deleted at 70,000 ms, after the trip's end at 65,000 ms.
        feature.store.deleteTrip(id, nowMillis = 70_000L)

        // From the page with a wrong passphrase: refused, nothing replaced, and the page says so
        // once the reload after it (which no longer lists the deleted trip) is done.
        rule.onNode(hasSetTextAction()).performScrollTo().performTextReplacement("battery staple")
        // Matching both the text and a click action picks the button rather than other text with
        // the same string.
        rule.onNode(hasText(context.getString(R.string.s_data_restore)) and hasClickAction()).performScrollTo().performClick()
        // The restore needs this second confirmation before it runs.
        rule.onNodeWithText(context.getString(R.string.s_data_replace_everything)).performScrollTo().performClick()
        // An empty list means the reload after the refused restore has finished.
        settle { trips.ui.value.entries.isEmpty() && !trips.ui.value.busy }
        // The wrong passphrase brought nothing back.
        assertNull(feature.store.trip(id))
        rule.onNodeWithText(context.getString(R.string.t_restore_wrong_passphrase)).assertExists()

        // The right passphrase, and the plain copy, both bring the trip back (the page's own
        // restore ends the process through AppRestart, so the service is called here).
        assertEquals(RestoreOutcome.Restored::class, feature.backup.restore(file.inputStream(), "correct horse".toCharArray())::class)
        // A new HistoryStore over a new HistoryDatabase reads what the restore wrote; the distance
        // 2.0 must match.
        assertEquals(2.0, HistoryStore(HistoryDatabase(context)).trip(id)!!.distanceKm!!, 0.0)
        // The plain copy restores with a null passphrase.
        assertEquals(RestoreOutcome.Restored::class, feature.backup.restore(plain.inputStream(), null)::class)
    }
}
