/*
 * Checks that the trips page lists trips from the store and opens one. It then deletes that trip
 * through the overflow menu and its confirmation, checking the view model's board state after each
 * step. The final wait requires both the store and the board to agree that only the other trip is
 * left.
 */
package dev.landarex.ui.screens.trips

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.R
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The trips page lists the stored drives, opens one and deletes it after the confirmation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class TripsScreenTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val feature = AppGraph.app.tripsRef.get()

    @Test
    fun aStoredDriveIsListedOpenedAndDeleted() {
        // Both trips end in the past relative to now: the kept one from 2 h to 1 h 40 min ago, the
        // deleted one from 1 h to 30 min ago.
        val now = System.currentTimeMillis()
        val kept = feature.store.insertTrip(
            TripRecord(startMillis = now - 7_200_000, endMillis = now - 6_000_000, distanceKm = 12.0, energyKwh = 2.0, source = TripSource.OWN_RECORDING),
        )
        val gone = feature.store.insertTrip(
            TripRecord(startMillis = now - 3_600_000, endMillis = now - 1_800_000, distanceKm = 37.4, energyKwh = 6.0, source = TripSource.OWN_RECORDING),
        )
        val trips = AppGraph.viewModels()[TripsViewModel::class.java]
        rule.setContent { LandaRexTheme(dark = true) { TripsScreen(trips, Navigator()) } }

        // "37.4" matches only the second trip's distance, since the first has 12.0 km.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("37.4", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText("37.4", substring = true)[0].performClick()
        // The click must select the trip with the 37.4 km distance, not merely show text.
        rule.waitUntil(5_000) { trips.board.value.selected?.id == gone }

        // The delete entry sits in the detail's overflow menu, found by its content description.
        rule.onNode(hasContentDescription(context.getString(R.string.s_trips_detail_more))).performClick()
        rule.onNodeWithText(context.getString(R.string.s_trips_delete_title)).performClick()
        // The confirmation state must name the same trip before the delete button is pressed.
        rule.waitUntil(5_000) { trips.board.value.deleteConfirm?.id == gone }
        rule.onNodeWithText(context.getString(R.string.s_delete)).performClick()

        // Waits until the trip is gone from the store and the board lists only the kept trip,
        // idling the looper so the reload runs.
        rule.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idle()
            feature.store.trip(gone) == null && trips.board.value.records.map { it.id } == listOf(kept)
        }
        assertNull(trips.board.value.selected)
        // Exactly one trip is left in the store, and it is the kept one.
        assertEquals(kept, feature.store.trips().single().id)
    }
}
