package dev.landarex.voice

import android.app.Application
import dagger.Lazy
import dev.landarex.core.licence.Validity
import dev.landarex.core.voice.VoiceEntry
import dev.landarex.licence.LicenceGate
import dev.landarex.licence.LicenceStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceSessionHostLicenceTest {

    /** A session activity on the first commit's host, with its fields set as the injector would. */
    class Host : VoiceSessionHost() {
        override val entry: VoiceEntry get() = VoiceEntry.WHEEL_KEY
    }

    @Test
    fun withoutALicenceTheHostFinishesAndNeverReachesTheSession() {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
        try {
            val unactivated = LicenceStatus(
                validity = Validity.Unactivated, vin = null, vinSource = null, customer = null,
                lastSuccessSeconds = null, lastAttemptSeconds = null, lastFailure = null,
                lastFailureStatus = null, checking = false, publicKeyBuiltIn = true,
            )
            val controller = Robolectric.buildActivity(Host::class.java)
            controller.get().apply {
                gate = LicenceGate(MutableStateFlow(unactivated), scope)
                // Touching the session at all without a licence fails the test.
                routerLazy = Lazy { throw AssertionError("the router was reached without a licence") }
                voiceLazy = Lazy { throw AssertionError("the voice controller was reached without a licence") }
            }
            controller.create()
            assertTrue(controller.get().isFinishing)
        } finally {
            scope.cancel()
        }
    }
}
