/*
 * Checks that, with voice turned on but no licence, none of the four entry points leaves a voice
 * session active. Only the wheel key and the on-screen microphone write a refusal line to the
 * controller's journal, in that order.
 */
package dev.landarex.voice

import dev.landarex.AppGraph
import dev.landarex.core.voice.PressTimes
import dev.landarex.ui.VoiceViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class VoiceEntriesTest {

    /** Every entry reaches the app's session start; without a licence none opens a session. */
    @Test
    fun withoutALicenceNoEntryOpensASession() {
        // Turned on so the only thing left to refuse the session is the missing licence.
        val voice = AppGraph.get<VoiceController>()
        voice.setEnabled(true)
        val entries = listOf<Pair<String, () -> Unit>>(
            "wheel" to { voice.onWheelKey(voice.triggerKeyCode, true, PressTimes.NONE) },
            "screen" to { AppGraph.viewModels()[VoiceViewModel::class.java].start() },
            "wake word" to { voice.onWakeWord() },
            "assist" to {
                // The assist activity is expected to finish during creation.
                val host = Robolectric.buildActivity(VoiceAssistActivity::class.java).create()
                assertTrue(host.get().isFinishing)
            },
        )
        for ((entry, press) in entries) {
            press()
            // Lets posted main-thread work run before the session is checked.
            ShadowLooper.idleMainLooper()
            assertFalse(entry, voice.sessionActive())
        }
        // The wheel key and the on-screen mic reach the controller, which journals the refusal.
        val lines = voice.journalLines()
        // Exactly two refusal lines; the first two journal lines come from the wheel key and then
        // the screen.
        assertEquals(lines.toString(), 2, lines.count { "not started: voice off" in it })
        assertTrue(lines.toString(), lines[0].contains("wheel") && lines[1].contains("screen"))
    }
}
