package dev.landarex.voice

import dagger.Lazy
import dev.landarex.AppGraph
import dev.landarex.core.voice.VoiceEntry
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VoiceSessionHostLicenceTest {

    /** A session activity on the first commit's host, with its fields set as the injector would. */
    class Host : VoiceSessionHost() {
        override val entry: VoiceEntry get() = VoiceEntry.WHEEL_KEY
    }

    @Test
    fun withoutALicenceTheHostFinishesAndNeverReachesTheSession() {
        val controller = Robolectric.buildActivity(Host::class.java)
        controller.get().apply {
            gate = AppGraph.app.gateRef.get()
            // Touching the session at all without a licence fails the test.
            routerLazy = Lazy { throw AssertionError("the router was reached without a licence") }
            voiceLazy = Lazy { throw AssertionError("the voice controller was reached without a licence") }
        }
        controller.create()
        assertTrue(controller.get().isFinishing)
    }
}
