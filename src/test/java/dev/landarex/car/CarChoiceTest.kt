package dev.landarex.car

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.R
import dev.landarex.core.cars.CarCatalogue
import dev.landarex.core.setup.SetupPolicy
import dev.landarex.core.setup.SetupState
import dev.landarex.core.text.Say
import dev.landarex.stubs.ShadowServiceManagerStub
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.screens.CarSetupScreen
import dev.landarex.ui.text.Sayer
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties

/** The car model is detected from the head unit's build properties, or chosen from the catalogue. */
@RunWith(RobolectricTestRunner::class)
class CarChoiceTest {

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun detectedUntilChosenAndTheChoiceSurvivesARestart() {
        ShadowSystemProperties.override("ro.build.car.series", "Seal 06 DM-i")
        val detected = AppGraph.get<CarChoiceStore>()
        assertEquals("seal_06", detected.car.value?.id)
        // Detection fills car but not chosen; chosen stays null until choose is called.
        assertEquals(null, detected.chosen.value)

        val han = CarCatalogue.ALL.first { it.id == "han" }
        detected.choose(han)
        assertEquals(han, detected.car.value)

        // A new store on the same context, not the graph's instance, so its values can only come
        // from what choose stored.
        val restarted = CarChoiceStore(context)
        assertEquals(han, restarted.car.value)
        assertEquals(han, restarted.chosen.value)
    }

    /**
     * The car link and the car choice on the car-setup page over MainViewModel: the chosen car is
     * ticked, "run again" sets the link up against the car's stand-in and the page shows the
     * outcome, and a tapped car is stored.
     */
    @Test
    @Config(shadows = [ShadowServiceManagerStub::class], qualifiers = "w1280dp-h720dp-land")
    fun theSetupPageShowsTheSetupStateAndTheChosenCar() {
        val car = CarLinkRig()
        try {
            // Without this the head unit refuses the app's key and setup fails at connecting, as
            // CarLinkSetupTest's refused-key test shows.
            car.head.allowNewKeys = true
            AppGraph.get<CarChoiceStore>().choose(CarCatalogue.ALL.first { it.id == "han" })
            val main = AppGraph.viewModels(rule.activity).get(MainViewModel::class.java)
            // Hands the activity's ViewModelStore to the composition, so view models looked up
            // inside CarSetupScreen come from the same store as main.
            val owner = object : ViewModelStoreOwner { override val viewModelStore = rule.activity.viewModelStore }
            rule.setContent {
                CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                    LandaRexTheme(dark = true) { CarSetupScreen(main, Navigator()) }
                }
            }
            val sayer = Sayer(context)
            rule.onNode(hasText("BYD Han") and isSelectable()).assertIsSelected()
            // Before any run, the headline is the one SetupPolicy gives for NeverRun.
            rule.onNodeWithText(sayer.of(SetupPolicy.headline(SetupState.NeverRun))).assertExists()

            rule.onNodeWithText(context.getString(R.string.s_setup_run_again)).performScrollTo().performClick()
            val until = System.currentTimeMillis() + 60_000
            // Setup runs off the main thread and posts its updates to the main looper, which is
            // idled here by hand. check throws with the card's state once 60 s have passed.
            while (main.setupCard.value.headline !is Say.Counted || main.setupCard.value.running) {
                check(System.currentTimeMillis() < until) { "setup not done: ${main.setupCard.value}" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            // Succeeded: the page's headline says how many parameters were matched.
            rule.onNodeWithText(sayer.of(main.setupCard.value.headline)).assertExists()
            assertTrue(car.launcher.started.isNotEmpty())

            rule.onNodeWithText("BYD Dolphin").performScrollTo().performClick()
            rule.waitForIdle()
            // A fresh store reads "dolphin", so the tap was written to storage, not just shown.
            assertEquals("dolphin", CarChoiceStore(context).chosen.value?.id)
        } finally {
            car.close()
        }
    }
}
