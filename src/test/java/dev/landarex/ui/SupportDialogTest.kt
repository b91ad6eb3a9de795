package dev.landarex.ui

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import dev.landarex.AppGraph
import dev.landarex.stubs.SupportHostStub
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner


/** A support bundle with a note, sent from the support dialog to the support host's stand-in. */
@RunWith(RobolectricTestRunner::class)
class SupportDialogTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val host = SupportHostStub().apply { pointAppAt("support") }

    @After
    fun tearDown() {
        host.close()
    }

    /** The activation view model as the app's Hilt component builds it; it hosts the same dialog. */
    private fun model(): ActivationViewModel = AppGraph.viewModels(rule.activity).get(ActivationViewModel::class.java)

    @Test
    fun aNoteIsSentWithTheBundleAndTheCodeTheHostAnswersShows() {
        val vm = model()
        vm.openSupport()
        rule.setContent {
            val ui by vm.support.collectAsState()
            LandaRexTheme(dark = true) { SupportSendDialog(ui, vm::sendSupport, vm::openSupport, vm::dismissSupport) }
        }

        rule.onNode(hasSetTextAction()).performTextInput("The cluster stays dark")
        rule.onNodeWithText("Send").performClick()
        // The send's answer lands on the view model's main dispatcher: the main looper is run while waiting.
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); vm.support.value is SupportUi.Sent }

        val bundle = host.bundles.single()
        assertTrue(bundle.meta.contains("The cluster stays dark"))
        rule.onNodeWithText(bundle.code).assertExists()
    }
}
