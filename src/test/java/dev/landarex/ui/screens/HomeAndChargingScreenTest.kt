package dev.landarex.ui.screens

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.R
import dev.landarex.core.charging.ChargeDetectionPath
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.present.CapacityPresentation
import dev.landarex.core.present.Shown
import dev.landarex.core.present.TripsText
import dev.landarex.core.text.MomentStyle
import dev.landarex.core.text.Say
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource
import dev.landarex.ui.Destination
import dev.landarex.ui.HistoryEntry
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.text.Sayer
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.ZoneId

/**
 * Home and the charging history, composed from behind the licence gate over the app's
 * own view models, built by its Hilt component over rows put into the trips database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class HomeAndChargingScreenTest {

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val sayer = Sayer(app)

    @Test
    fun homeShowsTheStatusAndTheTripsAndOpensOne() {
        val now = System.currentTimeMillis()
        val trip = TripRecord(startMillis = now - 3_600_000L, endMillis = now - 1_800_000L, distanceKm = 123.4, energyKwh = 18.0, source = TripSource.OWN_RECORDING)
        val id = AppGraph.app.tripsRef.get().store.insertTrip(trip)
        val navigator = Navigator()
        val models = models()
        val main = models.get(MainViewModel::class.java)
        val trips = models.get(TripsViewModel::class.java)
        compose { HomeScreen(main, trips, navigator) }

        // The latest status: with no car data the hero's slot states the setup, the pack capacity
        // or the connection, whichever comes first.
        rule.waitForIdle()
        val setup = main.setupCard.value
        val home = main.home.value
        val status = when {
            setup.needsRun || setup.running -> setup.headline
            showsCapacityChip(home.charging, setup, home.capacity) -> CapacityPresentation.headline(home.capacity)!!
            else -> main.connection.value.headline
        }
        rule.onNodeWithText(sayer.of(status)).assertExists()
        // The stored drive is among the recent trips (its row: the time and the distance); opening
        // it pushes its detail.
        val drive = HistoryEntry.Drive(trip.copy(id = id))
        val time = sayer.of(Say.Moment(drive.atMillis, ZoneId.systemDefault(), MomentStyle.DAY_AND_TIME))
        rule.waitUntil(10_000) { rule.onAllNodesWithText(time).fetchSemanticsNodes().isNotEmpty() }
        val distance = sayer.of((TripsText.distance(drive.trip) as Shown.Reading).value)
        assertTrue(rule.onAllNodesWithText(distance).fetchSemanticsNodes().isNotEmpty())
        rule.onNodeWithText(time).performScrollTo().performClick()
        assertEquals(Destination.TripDetail(id), navigator.current)
    }

    @Test
    fun chargingHistoryShowsTheSessionsAndOpensOne() {
        val now = System.currentTimeMillis()
        val session = ChargingSession(startMillis = now - 60_000L, endMillis = now, energyKwh = 37.5, detectionPath = ChargeDetectionPath.MANUAL)
        val id = AppGraph.app.tripsRef.get().store.insertSession(session)
        val navigator = Navigator()
        val models = models()
        compose { ChargingScreen(models.get(MainViewModel::class.java), models.get(TripsViewModel::class.java), navigator) }

        val energy = sayer.of((TripsText.sessionEnergy(session.copy(id = id)).shown as Shown.Reading).value)
        rule.waitUntil(10_000) { rule.onAllNodesWithText(energy).fetchSemanticsNodes().isNotEmpty() }
        // A tap selects the charge and shows its sheet; the sheet's Open pushes its detail.
        rule.onNodeWithText(energy).performClick()
        val open = app.getString(R.string.s_charging_open_full)
        rule.waitUntil(10_000) { rule.onAllNodesWithText(open).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(open).performClick()
        assertEquals(Destination.SessionDetail(id), navigator.current)
    }

    @Test
    fun chargingWithNoFactsSaysCharging() {
        val main = models().get(MainViewModel::class.java)
        // While charging with neither the power nor the time to full known, Home passes no pills.
        compose {
            HeroStatusSlot(true, true, main.home.value.capacity, main.setupCard.value, main.connection.value, Navigator(), pills = emptyList())
        }
        rule.onNodeWithText(app.getString(R.string.s_state_charging)).assertExists()
    }

    /** The app's view models from its own Hilt component, kept in the activity's store. */
    private fun models(): ViewModelProvider = AppGraph.viewModels(rule.activity).also {
        // Home's update card asks for its view model by hiltViewModel(); it finds this one.
        it.get(UpdatesViewModel::class.java)
    }

    /** Composes [content] with the activity's view-model store, whose models are already built. */
    private fun compose(content: @androidx.compose.runtime.Composable () -> Unit) {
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
