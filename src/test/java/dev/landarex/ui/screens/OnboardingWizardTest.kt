/*
 * Walks the first-run wizard from language choice to launch and checks the values it stored. The
 * MainViewModel comes from the activity's store, and the TripsViewModel comes from the app graph.
 * The test types capacity, currency and two flat prices with decimal commas, picks DC trip pricing
 * and leaves the car step. After launch it advances the main looper's clock until the finish
 * callback sets OnboardingPrefs.completed, then checks the feature's settings and pricing
 * timeline.
 */
package dev.landarex.ui.screens

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.R
import dev.landarex.core.energy.CapacitySource
import dev.landarex.core.tariff.TripPricingRule
import dev.landarex.ui.AppLanguage
import dev.landarex.ui.LanguagePrefs
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.OnboardingPrefs
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.LandaRexTheme
import dev.landarex.ui.theme.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The first-run wizard from language to launch, and what its steps store. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class OnboardingWizardTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val feature = AppGraph.app.tripsRef.get()
    /**
     * Built without an activity, unlike the MainViewModel created in the test.
     */
    private val trips = AppGraph.viewModels()[TripsViewModel::class.java]

    private fun text(id: Int) = context.getString(id)

    /**
     * Clicks the wizard's Next button, found by its string resource.
     */
    private fun next() = rule.onNodeWithText(text(R.string.s_onboard_next)).performClick()

    @Test
    fun theWizardStoresLanguageCapacityTariffsAndTripPricingThenFinishes() {
        val main = AppGraph.viewModels(rule.activity).get(MainViewModel::class.java)
        rule.setContent {
            LandaRexTheme(dark = true) {
                // The finish callback sets the completed flag that the launch wait polls.
                OnboardingScreen(main, trips, ThemeMode.DARK, {}, { OnboardingPrefs(context).completed = true })
            }
        }
        // Language: English is the language the test renders in, so choosing it stores it without a restart.
        rule.onNodeWithText(text(R.string.s_language_english)).performClick()
        // The choice is stored as soon as it is clicked.
        assertEquals(AppLanguage.ENGLISH, LanguagePrefs(context).choice)
        next() // permissions
        next() // background
        next() // car
        // After three Next clicks the car step is shown, and its text fields are taken in screen
        // order.
        val fields = rule.onAllNodes(hasSetTextAction())
        // The decimal comma is expected to be read as 58.5.
        fields[0].performScrollTo().performTextReplacement("58,5") // capacity
        fields[1].performScrollTo().performTextReplacement("EUR")  // currency
        fields[2].performScrollTo().performTextReplacement("0,25") // home (AC) price
        fields[3].performScrollTo().performTextReplacement("0,6")  // fast (DC) price
        // This choice is expected to give a single pricing period with TripPricingRule.DcRate.
        rule.onNodeWithText(text(R.string.s_onboard_trip_dc)).performScrollTo().performClick()
        next() // done: leaving the car step confirms the typed capacity
        // Confirmation happens on leaving the step; the value alone is not checked before the
        // source changes.
        rule.waitUntil(5_000) { feature.settings.packCapacity.source == CapacitySource.CONFIRMED_BY_USER }
        assertEquals(58.5, feature.settings.packCapacityKwh!!, 1e-9)

        rule.onNodeWithText(text(R.string.s_onboard_launch)).performClick()
        // The launch phases wait on the main looper's clock, which Robolectric moves only when told.
        rule.waitUntil(20_000) {
            // Each poll moves the main looper 100 ms forward, so the timed launch phases can run
            // within the 20 s wait.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            OnboardingPrefs(context).completed
        }
        // Checked after launch: the typed "0,25" and "0,6" are read as 0.25 and 0.6.
        assertEquals("EUR", feature.settings.currency)
        assertEquals(0.25, feature.settings.flatAcPricePerKwh!!, 1e-9)
        assertEquals(0.6, feature.settings.flatDcPricePerKwh!!, 1e-9)
        // Exactly one period is expected, and its rule is DcRate.
        assertEquals(listOf(TripPricingRule.DcRate), feature.pricing.timeline().periods.map { it.tripRule })
        // The completion text is on screen after the finish.
        assertTrue(rule.onAllNodesWithText(text(R.string.s_onboard_complete)).fetchSemanticsNodes().isNotEmpty())
    }
}
