package dev.landarex.assistant

import android.app.Application
import dev.landarex.core.ai.ProfileField
import dev.landarex.voice.VoiceRig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileMemoryTest {

    /**
     * I6, the memory half: a profile answer the server brain saved is kept in the driver's book
     * (stored on the device, read again by a new controller) and said back in the profile
     * wording of the asks table. The spoken interview itself runs only with the premium licence.
     */
    @Test
    fun aSavedAnswerIsKeptAndSaidBack() {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
        try {
            val rig = VoiceRig(scope)
            assertEquals("Запомнила: Анна.", rig.assistant.rememberSaid(ProfileField.NAME, "Анна"))
            assertEquals("Анна", DriverMemory(rig.context).book.state.value.profile[ProfileField.NAME])
        } finally {
            scope.cancel()
        }
    }
}
