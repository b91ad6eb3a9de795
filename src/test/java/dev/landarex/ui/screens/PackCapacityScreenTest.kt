/*
 * Checks the two ways the pack-capacity page stores a capacity, reading the result back from the
 * trips feature's settings. Tapping a known model stores its name and its nominal kWh with source
 * MODEL_DEFAULT. Typing a value with a decimal comma and saving stores it with source
 * CONFIRMED_BY_USER.
 */
package dev.landarex.ui.screens

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.R
import dev.landarex.core.energy.CapacitySource
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The pack-capacity page stores the car model and the usable capacity the user gives it. */
@RunWith(RobolectricTestRunner::class)
// A head unit's wide screen, so the capacity row's buttons lie on screen.
@Config(qualifiers = "w1280dp-h720dp-land")
class PackCapacityScreenTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val feature = AppGraph.app.tripsRef.get()
    /**
     * Shared by both tests; it supplies the page and the list of known models.
     */
    private val trips = AppGraph.viewModels()[TripsViewModel::class.java]

    private fun showPage() = rule.setContent { LandaRexTheme(dark = true) { PackCapacityScreen(trips, Navigator()) } }

    @Test
    fun tappingAModelStoresItsNameAndDefaultCapacity() {
        // The first known model is used; the test does not depend on which model that is.
        val model = trips.knownModels().first()
        showPage()
        rule.onNodeWithText(model.name).performScrollTo().performClick()
        // Waits for the model's name to be stored before reading the capacity.
        rule.waitUntil(5_000) { feature.settings.carModelName == model.name }
        val stored = feature.settings.packCapacity
        // The capacity comes from the model, so it is stored as MODEL_DEFAULT with the model's
        // nominalKwh.
        assertEquals(CapacitySource.MODEL_DEFAULT, stored.source)
        assertEquals(model.nominalKwh, stored.kwh!!, 1e-9)
    }

    @Test
    fun aTypedCapacityWithADecimalCommaIsSavedAsConfirmed() {
        showPage()
        // The page's only text field; "58,5" must be read as 58.5.
        rule.onNode(hasSetTextAction()).performScrollTo().performTextReplacement("58,5")
        rule.onNodeWithText(context.getString(R.string.s_capacity_save)).performScrollTo().performClick()
        // Passes once the source changes to CONFIRMED_BY_USER after Save.
        rule.waitUntil(5_000) { feature.settings.packCapacity.source == CapacitySource.CONFIRMED_BY_USER }
        assertEquals(58.5, feature.settings.packCapacityKwh!!, 1e-9)
    }
}
