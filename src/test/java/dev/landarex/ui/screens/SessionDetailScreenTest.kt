/*
 * Adds a charge by hand through the TripsViewModel, opens it on the session page, saves a meter
 * reading typed with a decimal comma and deletes it through a two-step confirmation. settle idles
 * the main looper on each poll, and each step waits for the trips feature's session list to
 * reflect the previous step.
 */
package dev.landarex.ui.screens

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.R
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A charge added by hand opens in the session page, takes a meter reading and is deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class SessionDetailScreenTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val feature = AppGraph.app.tripsRef.get()

    private fun settle(condition: () -> Boolean) = rule.waitUntil(5_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    @Test
    fun aHandAddedChargeTakesAMeterReadingAndIsDeleted() {
        val trips = AppGraph.viewModels()[TripsViewModel::class.java]
        // Adds a session through the view model; the wait below confirms that exactly one session
        // exists.
        trips.addChargeByHand()
        settle { feature.sessions().size == 1 }
        // single() fails unless exactly one session is stored, which pins the id the page is
        // opened with.
        val id = feature.sessions().single().id
        rule.setContent { LandaRexTheme(dark = true) { SessionDetailScreen(id, trips, Navigator()) } }
        // Waits until the page has loaded this session before typing into it.
        settle { trips.sessionDetail.value.session?.id == id }

        // "12,5" is expected back as 12.5, so the decimal comma must be accepted.
        rule.onNode(hasSetTextAction()).performScrollTo().performTextReplacement("12,5")
        rule.onNodeWithText(context.getString(R.string.s_save)).performScrollTo().performClick()
        // Exact equality holds because 12.5 is exactly representable as a double.
        settle { feature.sessions().single().meterReadingKwh == 12.5 }

        rule.onNodeWithText(context.getString(R.string.s_delete)).performScrollTo().performClick()
        // Delete asks for confirmation first; this button removes the session.
        rule.onNodeWithText(context.getString(R.string.s_detail_delete_permanently)).performScrollTo().performClick()
        settle { feature.sessions().isEmpty() }
        // No session is left after the permanent delete.
        assertTrue(feature.sessions().isEmpty())
    }
}
