package dev.landarex.voice

import dev.landarex.AppGraph
import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.RangeEstimate
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.voice.DerivedFigures
import dev.landarex.core.voice.VoicePress
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import dev.landarex.ui.VoiceSessionPanel
import dev.landarex.ui.VoiceViewModel
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * A voice session run by the app's controller from behind its licence check (its private
 * session start, as the router reaches it once the licence allows voice), with the heard text
 * standing where the recogniser's text lands: no speech model runs here.
 */
@RunWith(RobolectricTestRunner::class)
class VoiceSessionTest {

    @get:Rule
    val compose = createComposeRule()

    private val voice = AppGraph.get<VoiceController>()

    private fun session(heard: String) {
        val launch = VoiceController::class.java.declaredMethods.single { it.name == "launchSession" }
        launch.isAccessible = true
        launch.invoke(voice, VoicePress.WHEEL, heard, null, false, null)
    }

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && !done()) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** The command becomes an autonomous climate write at the writer; the licence refuses it. */
    @Test
    fun aComfortCommandBecomesTheCarWrite() {
        session("включи климат")
        val audit = File(AppGraph.app.filesDir, "write-audit.log")
        until { audit.exists() && "SETTLED" in audit.readText() }
        val settled = audit.readLines().single { "SETTLED" in it }
        assertTrue(settled, "climate.power" in settled && "AUTONOMOUS" in settled && "NOT_LICENSED" in settled)
    }

    /** A question reads its figure from the app's live figures; the session panel shows the reply. */
    @Test
    fun aQuestionReadsTheFigureFromTheLiveState() {
        val range = RangeEstimate(312.0, 16.0, 50.0, say(Wording.VOICE_ANSWER_RANGE_UNKNOWN))
        AppGraph.get<VoiceFiguresStore>().set(DerivedFigures(range = Gated.Available(range)))
        val model = AppGraph.viewModels()[VoiceViewModel::class.java]
        compose.setContent { LandaRexTheme(dark = true) { VoiceSessionPanel(model) } }
        session("какой запас хода")
        until { voice.ui.value.message?.contains("312") == true }
        compose.onNodeWithText("312", substring = true).assertExists()
    }
}
