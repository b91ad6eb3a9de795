/*
 * Drives the advanced cluster card with no car present, through the FeaturesViewModel from the app
 * graph. One test turns on the fallback display-id switch, waits for ClusterPrefs to hold it, then
 * runs Restore and waits for the card's notice. The other test calls sendCluster and checks that
 * the notice equals the cluster controller's lastFailure message passed through say.
 */
package dev.landarex.ui.screens

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.cluster.ClusterPrefs
import dev.landarex.core.text.say
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The advanced cluster card, from behind the gate (no licence, no car). */
@RunWith(RobolectricTestRunner::class)
class ClusterAdvancedCardTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun theFallbackDisplayIdSwitchIsStoredAndRestoreRunsWithoutACar() {
        val features = AppGraph.viewModels()[FeaturesViewModel::class.java]
        rule.setContent { LandaRexTheme(dark = true) { ClusterAdvancedCard(features) } }

        // Advanced is clicked first; only then are the switch and Restore looked up by their text.
        rule.onNodeWithText("Advanced").performClick()
        rule.onNodeWithText("Find the cluster by its display id").performClick()
        // A new ClusterPrefs is read on each poll, so the wait sees the stored value.
        rule.waitUntil(5_000) { ClusterPrefs(context).settings.acceptFallbackDisplayId }

        rule.onNodeWithText("Restore").performClick()
        // The restore runs through the controller and ends with its report, the card usable again.
        rule.waitUntil(10_000) { features.clusterUi.value.notice != null }
        // Once the notice is set, busy must already be false so the card accepts input again.
        assertFalse(features.clusterUi.value.busy)
        // Restore leaves the fallback switch as it was stored.
        assertTrue(ClusterPrefs(context).settings.acceptFallbackDisplayId)
    }

    @Test
    fun aSendThatFailsWithoutACarEndsWithItsFailureAsTheNotice() {
        val features = AppGraph.viewModels()[FeaturesViewModel::class.java]
        rule.setContent { LandaRexTheme(dark = true) { ClusterAdvancedCard(features) } }

        features.sendCluster()
        // The controller's failed reply becomes the card's notice, in the failure's own words.
        rule.waitUntil(10_000) { !features.clusterUi.value.busy && AppGraph.app.clusterRef.get().status.value.lastFailure != null }
        val failure = AppGraph.app.clusterRef.get().status.value.lastFailure!!
        // The expected text is built with say from the failure message, and must match the notice
        // exactly.
        assertEquals(say(failure.message), features.clusterUi.value.notice)
    }
}
