package dev.landarex.ui.screens

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.R
import dev.landarex.car.CarLinkRig
import dev.landarex.core.param.DefaultParams
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.text.Sayer
import dev.landarex.stubs.HelperLaunchStub.Companion.pump
import dev.landarex.stubs.ShadowServiceManagerStub
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The Battery page, the car controls and the Vehicle page's readings on request,
 * composed from behind the licence gate over the app's own view models, built by its Hilt
 * component. Only the readings on request run against the car's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
// A head unit's wide screen, so the cards' rows lie on screen.
@Config(qualifiers = "w1280dp-h720dp-land")
class BatteryAndVehicleScreenTest {

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val sayer = Sayer(app)

    @Test
    fun batteryPageShowsTheChargeHistoryItIsGiven() {
        val now = System.currentTimeMillis()
        // One drive three hours ago, from 80% down to 64%: the day's history runs from 80 to 64.
        AppGraph.app.tripsRef.get().store.insertTrip(
            TripRecord(
                startMillis = now - 3 * 3_600_000L, endMillis = now - 2 * 3_600_000L, distanceKm = 60.0,
                socStartPercent = 80.0, socEndPercent = 64.0, source = TripSource.OWN_RECORDING,
            ),
        )
        val models = AppGraph.viewModels(rule.activity)
        compose { BatteryScreen(models.get(MainViewModel::class.java), models.get(TripsViewModel::class.java), Navigator()) }

        val low = sayer.of(Say.Amount(64.0, Measure.PERCENT))
        val high = sayer.of(Say.Amount(80.0, Measure.PERCENT))
        rule.waitUntil(10_000) { rule.onAllNodesWithText(low).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(rule.onAllNodesWithText(high).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun controlsSendLockClimateAndFrontLeftWindowToTheVehicleWriter() {
        val models = AppGraph.viewModels(rule.activity)
        compose { VehicleControlsCard(models.get(MainViewModel::class.java)) }
        // The card opens on its title; each button then goes through MainViewModel.perform to the
        // app's VehicleWriter, which records every attempt in its write audit (refused here, since
        // the licence gate stays shut).
        rule.onNodeWithText(app.getString(R.string.s_vehicle_controls)).performClick()
        val audit = File(app.filesDir, "write-audit.log")
        for ((button, action) in listOf(
            R.string.s_vehicle_lock to "doors.lock",
            R.string.s_vehicle_climate_on to "climate.power",
            R.string.s_vehicle_window_open to "window.fl.command",
        )) {
            rule.onNodeWithText(app.getString(button)).performClick()
            rule.waitUntil(10_000) { audit.exists() && audit.readLines().any { action in it.split('\t') } }
        }
    }

    @Test
    @Config(shadows = [ShadowServiceManagerStub::class])
    fun theVehiclePageReadsOnRequestWhatTheCarHolds() {
        val car = CarLinkRig()
        try {
            val param = { name: String -> DefaultParams.BY_NAME.getValue(name).default }
            car.head.allowNewKeys = true
            // The three signals a poll must see to count the car as live, and the key fob's code.
            car.car[param("powerState").device, param("powerState").fid] = 2
            car.car[param("gear").device, param("gear").fid] = 4
            car.car.setFloat(param("soc").device, param("soc").fid, 80f)
            car.car[param("keyFobBattery").device, param("keyFobBattery").fid] = 1
            val models = AppGraph.viewModels(rule.activity)
            val main = models.get(MainViewModel::class.java)
            pump { car.setup.run() }
            main.vehicle.start()

            // Once the car's first state is in, the page asks MainViewModel.readOnRequest.
            compose { VehicleScreen(main, models.get(TripsViewModel::class.java), Navigator()) }
            val until = System.currentTimeMillis() + 30_000
            while (main.onRequest.value.readAtMillis == null) {
                check(System.currentTimeMillis() < until) { "no reading on request" }
                rule.mainClock.advanceTimeBy(100)
                Thread.sleep(20)
            }
            assertEquals(1.0, main.onRequest.value.values.getValue("keyFobBattery").valueOrNull()!!, 0.0)
            // The key fob's row shows the code read: not 0, so low.
            rule.onNodeWithText(app.getString(R.string.s_vehicle_label_key_battery)).assertExists()
            rule.waitUntil(10_000) { rule.onAllNodesWithText(sayer.of(say(Wording.STATE_BATTERY_LOW))).fetchSemanticsNodes().isNotEmpty() }
        } finally {
            car.close()
        }
    }

    /** Composes [content] with the activity's view-model store, whose models are already built. */
    private fun compose(content: @Composable () -> Unit) {
        val store: ViewModelStore = rule.activity.viewModelStore
        val owner = object : ViewModelStoreOwner {
            override val viewModelStore: ViewModelStore = store
        }
        rule.setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                LandaRexTheme(dark = true) { content() }
            }
        }
    }
}
