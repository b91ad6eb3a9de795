/*
 * Composes three dashboard editors over one shared FeaturesViewModel and checks what each one
 * writes. The dashboard rows store a power readout, the colour editor stores a typed colour for
 * one look and role and records it as recent, and the fit page stores a width for the current
 * surface. Each test reads the result back through a fresh ClusterPrefs. The editor and fit tests
 * start a Navigator on their own destination, so they can check that Apply or Save pops it.
 */
package dev.landarex.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.performScrollTo
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.cluster.ClusterPrefs
import dev.landarex.cluster.RecentColourStore
import dev.landarex.core.cluster.ClusterShows
import dev.landarex.core.cluster.DashboardSurface
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.PaletteRole
import dev.landarex.core.cluster.PowerReadout
import dev.landarex.ui.Destination
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dashboard rows of the cluster card, the colour editor and the fit page, from behind the gate. */
@RunWith(RobolectricTestRunner::class)
class DashboardEditorsTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Shared by all three tests. Its updates land in ClusterPrefs, which the assertions read back.
     */
    private val features = AppGraph.viewModels()[FeaturesViewModel::class.java]

    @Test
    fun aReadoutPickedInTheDashboardRowsIsStored() {
        // The settings are set to DASHBOARD before composing, so the rows see that mode in the
        // first ui state.
        features.updateSettings { it.copy(shows = ClusterShows.DASHBOARD) }
        rule.setContent {
            // collectAsState recomposes the rows whenever clusterUi changes, for example after the
            // readout is picked.
            val ui by features.clusterUi.collectAsState()
            LandaRexTheme(dark = true) {
                // Inside the cluster card the rows sit in a scrolling page.
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Both navigation callbacks are no-ops because only the readout row is
                    // exercised.
                    ClusterDashboardRows(ui, features, onOpenFit = {}, onOpenColours = { _, _ -> })
                }
            }
        }

        // performScrollTo works because the rows sit in the verticalScroll column. The first click
        // opens the choice, and the second click picks it.
        rule.onNodeWithText("Power readout").performScrollTo().performClick()
        rule.onNodeWithText("Consumption, Wh/km").performClick()

        // Passes once the stored readout is PowerReadout.WH_PER_KM.
        rule.waitUntil(5_000) { ClusterPrefs(context).settings.dashboardScales.readout == PowerReadout.WH_PER_KM }
    }

    @Test
    fun aTypedColourIsAppliedToTheRoleOfThatLookAndKeptAsRecent() {
        // The navigator starts on this editor's destination, so leaving it after Apply can be
        // observed.
        val navigator = Navigator().apply { push(Destination.DashboardColours(DriveLook.ECO, PaletteRole.ACCENT)) }
        rule.setContent {
            LandaRexTheme(dark = true) { ColourEditorScreen(features, navigator, DriveLook.ECO, PaletteRole.ACCENT) }
        }

        // The page's only text field. The input "12ab34" has no hash and is lower case, yet
        // "#12AB34" is expected below.
        rule.onNode(hasSetTextAction()).performTextReplacement("12ab34")
        rule.onNodeWithText("Apply").performClick()

        rule.waitUntil(5_000) { ClusterPrefs(context).settings.dashboard.lookFor(DriveLook.ECO).palette != null }
        assertEquals("#12AB34", ClusterPrefs(context).settings.dashboard.lookFor(DriveLook.ECO).palette!![PaletteRole.ACCENT])
        // The new colour is the first entry in the recent list.
        assertEquals("#12AB34", AppGraph.get<RecentColourStore>().colours.value.first())
        // Apply leaves the editor.
        assertEquals(false, navigator.current is Destination.DashboardColours)
    }

    @Test
    fun aWidthSetOnTheFitPageIsSavedForTheSurfaceBeingFitted() {
        val navigator = Navigator().apply { push(Destination.DashboardFit) }
        rule.setContent { LandaRexTheme(dark = true) { DashboardFitScreen(features, navigator) } }

        // The first slider is the width.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(70f) }
        // Save follows the slider change; the slider's 70f is expected back as widthPercent 70.
        rule.onNodeWithText("Save").performScrollTo().performClick()

        // A fresh read of the stored settings after Save.
        val settings = ClusterPrefs(context).settings
        // Fits are stored per surface. The surface is derived from the stored band through
        // DashboardSurface.of, the same way the page picks it.
        assertEquals(70, settings.dashboardFitFor(DashboardSurface.of(settings.band)).widthPercent)
        // Save leaves the fit page.
        assertEquals(false, navigator.current is Destination.DashboardFit)
    }
}
