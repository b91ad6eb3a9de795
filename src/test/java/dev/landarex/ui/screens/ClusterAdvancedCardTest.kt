package dev.landarex.ui.screens

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import dev.landarex.cluster.ClusterPrefs
import dev.landarex.ui.FeaturesRig
import dev.landarex.ui.theme.LandaRexTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** F8: the advanced cluster card, from behind the gate (no licence, no car). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClusterAdvancedCardTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun theFallbackDisplayIdSwitchIsStoredAndRestoreRunsWithoutACar() {
        val rig = FeaturesRig(context, scope)
        rule.setContent { LandaRexTheme(dark = true) { ClusterAdvancedCard(rig.features) } }

        rule.onNodeWithText("Advanced").performClick()
        rule.onNodeWithText("Find the cluster by its display id").performClick()
        rule.waitUntil(5_000) { ClusterPrefs(context).settings.acceptFallbackDisplayId }

        rule.onNodeWithText("Restore").performClick()
        // The restore runs through the controller and ends with its report, the card usable again.
        rule.waitUntil(10_000) { rig.features.clusterUi.value.notice != null }
        assertFalse(rig.features.clusterUi.value.busy)
        assertTrue(ClusterPrefs(context).settings.acceptFallbackDisplayId)
    }
}
