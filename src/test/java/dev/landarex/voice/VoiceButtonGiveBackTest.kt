package dev.landarex.voice

import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.car.CarLinkRig
import dev.landarex.core.voice.AssistantCapture
import dev.landarex.stubs.HelperLaunchStub.Companion.pump
import dev.landarex.stubs.ShadowServiceManagerStub
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The voice button's give-back as the controller starts: the head unit's assistant button, taken
 * before, is given back through the helper into the head unit's secure settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceManagerStub::class])
class VoiceButtonGiveBackTest {

    private val prefs = VoicePrefs(ApplicationProvider.getApplicationContext())
    private val captured = AssistantCapture("com.byd.voice/.Assist", "com.byd.voice/.Interaction", null)

    /** Waits for a journalled give-back that [seen] takes: the controller gives the button back on the app's scope as it starts. */
    private fun VoiceController.givenBack(seen: (String) -> Boolean = { true }) =
        apply { pump { while (journalLines().none { "voice button:" in it && seen(it) }) delay(20) } }

    @Test
    fun whileTheHelperIsDownTheCaptureWaitsAndWithNothingCapturedItSettles() {
        prefs.voiceButtonAssistant = true
        prefs.capturedAssistant = captured.encode()
        val voice = AppGraph.get<VoiceController>().givenBack()
        // No car: the capture is kept for the retry when the helper comes up.
        assertTrue(voice.journalLines().toString(), voice.journalLines().any { VoiceButtonRestore.Outcome.NOT_YET.line in it })
        assertEquals(captured.encode(), prefs.capturedAssistant)

        // Taken but nothing captured: it settles at once and the button is the car's again.
        prefs.capturedAssistant = null
        // At the app's next start.
        val again = AppGraph.get<VoiceController>(AppGraph.restarted())
            .givenBack { VoiceButtonRestore.Outcome.NOT_YET.line !in it }
        assertTrue(again.journalLines().any { VoiceButtonRestore.Outcome.NOTHING_CAPTURED.line in it })
        assertFalse(prefs.voiceButtonAssistant)
    }

    /** Against the car's stand-in: the capture goes back into the head unit's secure settings. */
    @Test
    fun theCapturedAssistantIsWrittenBackToTheHeadUnit() {
        CarLinkRig().use { car ->
            car.head.allowNewKeys = true
            car.head.settings.getValue("secure")["assistant"] = "dev.landarex/.voice.VoiceAssistActivity"
            pump { car.setup.run() }
            prefs.voiceButtonAssistant = true
            prefs.capturedAssistant = captured.encode()
            // The controller gives the button back as it starts, through the car's helper.
            AppGraph.get<VoiceController>()
            pump(20_000) { while (prefs.capturedAssistant != null) delay(20) }
            val secure = car.head.settings.getValue("secure")
            assertEquals("com.byd.voice/.Assist", secure["assistant"])
            assertEquals("com.byd.voice/.Interaction", secure["voice_interaction_service"])
            assertNull(secure["voice_recognition_service"])
            assertFalse(prefs.voiceButtonAssistant)
        }
    }
}
