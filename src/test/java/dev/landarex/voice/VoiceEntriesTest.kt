package dev.landarex.voice

import android.app.Application
import dagger.Lazy
import dev.landarex.core.voice.PressTimes
import dev.landarex.core.voice.VoiceEntry
import dev.landarex.ui.VoiceViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceEntriesTest {

    /** The assist entry's host, with the fields its injector sets. */
    class AssistHost : VoiceSessionHost() {
        override val entry: VoiceEntry get() = VoiceEntry.ASSIST
    }

    /** H1: every entry reaches the app's session start; without a licence none opens a session. */
    @Test
    fun withoutALicenceNoEntryOpensASession() {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
        try {
            val rig = VoiceRig(scope)
            val voice = rig.controller
            voice.setEnabled(true)
            val entries = listOf<Pair<String, () -> Unit>>(
                "wheel" to { voice.onWheelKey(voice.triggerKeyCode, true, PressTimes.NONE) },
                "screen" to { VoiceViewModel(voice, rig.router).start() },
                "wake word" to { voice.onWakeWord() },
                "assist" to {
                    val host = Robolectric.buildActivity(AssistHost::class.java)
                    host.get().apply {
                        gate = rig.gate
                        routerLazy = Lazy { rig.router }
                        voiceLazy = Lazy { voice }
                    }
                    host.create()
                    assertTrue(host.get().isFinishing)
                },
            )
            for ((entry, press) in entries) {
                press()
                ShadowLooper.idleMainLooper()
                assertFalse(entry, voice.sessionActive())
            }
            // The wheel key and the on-screen mic reach the controller, which journals the refusal.
            val lines = voice.journalLines()
            assertEquals(lines.toString(), 2, lines.count { "not started: voice off" in it })
            assertTrue(lines.toString(), lines[0].contains("wheel") && lines[1].contains("screen"))
        } finally {
            scope.cancel()
        }
    }
}
