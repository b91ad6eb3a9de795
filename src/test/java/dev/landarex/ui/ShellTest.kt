package dev.landarex.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import dev.landarex.AppGraph
import dev.landarex.R
import dev.landarex.ui.screens.LicenceViewModel
import dev.landarex.ui.screens.UpdatesViewModel
import dev.landarex.ui.theme.LandaRexTheme
import dev.landarex.ui.theme.ThemeMode
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The shell's own jobs: the theme (the language is in AppLanguageTest), the page shown with nothing licensed,
 * the diagnostics report with the helper self-test. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun themeChoiceDecidesThePalette() {
        val context = rule.activity
        // A stored theme choice decides the palette whatever the system asks for.
        ThemePrefs(context).mode = ThemeMode.DARK
        assertTrue(ThemePrefs(context).mode.isDark(false))
    }

    @Test
    fun nothingLicensedShowsItsPageAndItsDiagnostics() {
        val models = AppGraph.viewModels(rule.activity)
        val main = models.get(MainViewModel::class.java)
        // The page's licence and update sections ask hiltViewModel() for these; they find them here.
        models.get(LicenceViewModel::class.java)
        models.get(UpdatesViewModel::class.java)
        // A plain owner of the activity's store: hiltViewModel() then takes the models made above.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = rule.activity.viewModelStore }
        rule.setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                LandaRexTheme(dark = true) { NoFeaturesPage(main) }
            }
        }

        rule.onNodeWithText(rule.activity.getString(R.string.l_no_features_title)).assertExists()
        rule.onNodeWithText(rule.activity.getString(R.string.s_show)).performScrollTo().performClick()
        // The report is built off the main thread and waits on the main clock (the voice survey).
        repeat(300) {
            if (main.diagnosticsText.value == null) {
                Thread.sleep(100)
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            }
        }
        assertNotNull(main.diagnosticsText.value)
    }

    @Test
    fun diagnosticsHoldTheirSectionsAndTheSelfTestIsAppended() {
        val main = AppGraph.viewModels(rule.activity).get(MainViewModel::class.java)
        main.refreshDiagnostics()
        awaitMain { main.diagnosticsText.value != null }
        val report = main.diagnosticsText.value!!
        listOf("panel-name overrides are read from: ", "== Trips, charging and cost (spec 03) ==", "== assistant (spec 21 R-AI35) ==")
            .forEach { assertTrue(it, report.contains(it)) }

        // No car here: the self-test says the helper can't be reached, and that is appended.
        main.runHelperSelfTest()
        awaitMain { main.diagnosticsText.value!!.contains("== helper self-test (spec 01 R-H5) ==") }
        assertTrue(main.diagnosticsText.value!!.startsWith(report))
        assertTrue(main.diagnosticsText.value!!.trimEnd().endsWith("the helper did not answer: the privileged helper is not reachable"))
    }

    private fun awaitMain(done: () -> Boolean) {
        repeat(300) {
            if (!done()) {
                Thread.sleep(100)
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            }
        }
        assertTrue(done())
    }
}
