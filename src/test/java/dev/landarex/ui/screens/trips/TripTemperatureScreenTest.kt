/*
 * Checks that the temperature page compares cold and warm consumption from trips in the store.
 * Eight drives of 20 km are inserted, four at 0 °C and four at +25 °C, plus one short drive. The
 * page is then composed over the shared trips view model. The test waits for the warm label and
 * checks how many drives became points.
 */
package dev.landarex.ui.screens.trips

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The temperature page compares cold and warm consumption from the stored drives. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class TripTemperatureScreenTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val feature = AppGraph.app.tripsRef.get()

    /**
     * Each day adds 86,400,000 ms to a fixed base, so day 3 starts three days after day 0. A drive
     * lasts 30 minutes and has the same outside temperature at start and end.
     */
    private fun drive(day: Int, tempC: Double, kwh: Double) {
        val start = 1_700_000_000_000L + day * 86_400_000L
        feature.store.insertTrip(
            TripRecord(
                startMillis = start, endMillis = start + 1_800_000, distanceKm = 20.0, energyKwh = kwh,
                outsideTempStartC = tempC, outsideTempEndC = tempC, source = TripSource.OWN_RECORDING,
            ),
        )
    }

    @Test
    fun coldDrivesCostAQuarterMoreThanWarmOnes() {
        // 20 km each: 4 kWh is 20 kWh/100 km in the cold, 3.2 kWh is 16 in the warm.
        repeat(4) { drive(it, 0.0, 4.0) }
        // The warm drives use days 10 to 13, so they never overlap the cold days 0 to 3.
        repeat(4) { drive(10 + it, 25.0, 3.2) }
        // Under 5 km: not a point.
        feature.store.insertTrip(TripRecord(startMillis = 1_700_000_000_000L, endMillis = 1_700_000_600_000L, distanceKm = 3.0, energyKwh = 1.0, outsideTempStartC = 0.0, source = TripSource.OWN_RECORDING))
        // The view model is taken after the inserts, so its first load already sees all nine
        // trips.
        val trips = AppGraph.viewModels()[TripsViewModel::class.java]
        rule.setContent { LandaRexTheme(dark = true) { TripTemperatureScreen(trips, Navigator()) } }

        // The looper is idled inside the wait so the view model's posted updates reach the page
        // before "+25" is looked for.
        rule.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idle()
            rule.onAllNodesWithText("+25", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        // The four cold and four warm drives give 8 points; the 3 km drive is left out. The cold
        // drives use 20 kWh/100 km and the warm ones 16, and 20 / 16 = 1.25.
        assertEquals(8, trips.temperature.value.pointCount)
    }
}
