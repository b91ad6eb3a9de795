package dev.landarex.ui.screens

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dev.landarex.DaggerLandaRexApp_HiltComponents_SingletonC
import dev.landarex.LandaRexApp_HiltComponents
import dev.landarex.R
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource
import dev.landarex.trips.HistoryDatabase
import dev.landarex.trips.HistoryStore
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.text.Sayer
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The Battery page (D4) and the car controls (D3), composed from behind the licence gate over the
 * app's own view models, built by its Hilt component. There is no car stand-in yet, so the pages
 * run without live car data.
 */
@RunWith(RobolectricTestRunner::class)
// A head unit's wide screen, so the cards' rows lie on screen.
@Config(application = Application::class, qualifiers = "w1280dp-h720dp-land")
class BatteryAndVehicleScreenTest {

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val sayer = Sayer(app)

    @Test
    fun batteryPageShowsTheChargeHistoryItIsGiven() {
        val now = System.currentTimeMillis()
        // One drive three hours ago, from 80% down to 64%: the day's history runs from 80 to 64.
        HistoryStore(HistoryDatabase(app)).insertTrip(
            TripRecord(
                startMillis = now - 3 * 3_600_000L, endMillis = now - 2 * 3_600_000L, distanceKm = 60.0,
                socStartPercent = 80.0, socEndPercent = 64.0, source = TripSource.OWN_RECORDING,
            ),
        )
        val models = models()
        compose { BatteryScreen(models.get(MainViewModel::class.java), models.get(TripsViewModel::class.java), Navigator()) }

        val low = sayer.of(Say.Amount(64.0, Measure.PERCENT))
        val high = sayer.of(Say.Amount(80.0, Measure.PERCENT))
        rule.waitUntil(10_000) { rule.onAllNodesWithText(low).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(rule.onAllNodesWithText(high).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun controlsSendLockClimateAndFrontLeftWindowToTheVehicleWriter() {
        val models = models()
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

    /** The app's view models from its own Hilt component, kept in the activity's store. */
    private fun models(): ViewModelProvider {
        val activity = rule.activity
        val singleton = DaggerLandaRexApp_HiltComponents_SingletonC.builder()
            .applicationContextModule(ApplicationContextModule(app))
            .build()
        // The holder's constructor is Hilt-internal; the component only checks that one is given.
        val holder = SavedStateHandleHolder::class.java.getDeclaredConstructor(CreationExtras::class.java)
            .apply { isAccessible = true }
            .newInstance(MutableCreationExtras())
        val retained = singleton.retainedComponentBuilder().savedStateHandleHolder(holder).build()
            as LandaRexApp_HiltComponents.ActivityRetainedC
        val activityComponent = retained.activityComponentBuilder().activity(activity).build()
            as DaggerLandaRexApp_HiltComponents_SingletonC.ActivityCImpl
        val factory = HiltViewModelFactory(
            activityComponent.viewModelKeys,
            activity.defaultViewModelProviderFactory,
            activityComponent.viewModelComponentBuilder,
        )
        return ViewModelProvider(activity, factory)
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
