package dev.landarex.voice

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class VoiceButtonRestoreTest {

    @Test
    fun restoresOnlyWhatWasTakenAndSettlesOnlyOnAFinalAnswer() = runBlocking {
        var settled = 0
        var asked = 0
        // The button never held the car's assistant: nothing is restored, nothing settles.
        val off = VoiceButtonRestore({ false }, { settled++ })
        assertNull(off.run { asked++; true })
        assertEquals(0, asked)

        val on = VoiceButtonRestore({ true }, { settled++ })
        // The helper is not up yet: tried again later, so nothing settles.
        assertEquals(VoiceButtonRestore.Outcome.NOT_YET, on.run { false })
        assertEquals(0, settled)
        // Restored, or nothing was captured: both settle once.
        assertEquals(VoiceButtonRestore.Outcome.RESTORED, on.run { true })
        assertEquals(VoiceButtonRestore.Outcome.NOTHING_CAPTURED, on.run { null })
        assertEquals(2, settled)
    }
}
