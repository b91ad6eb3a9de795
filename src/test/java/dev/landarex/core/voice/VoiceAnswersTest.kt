/*
 * Checks that VoiceAnswers.answer builds its spoken reply from the snapshot's readings, comparing
 * it with the result of the same say() call the app would make.
 */
package dev.landarex.core.voice

import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import org.junit.Assert.assertEquals
import org.junit.Test

class VoiceAnswersTest {

    @Test
    fun aFigureIsReadFromTheSnapshotAndNeverInvented() {
        // The soc reading of 64.0 must come back as 64 percent in the charge wording.
        val withSoc = VehicleSnapshot(0L, mapOf("soc" to 64.0), emptyMap())
        assertEquals(
            say(Wording.VOICE_ANSWER_CHARGE, Say.Amount(64.0, Measure.PERCENT)),
            VoiceAnswers.answer(VoiceIntent.STATE_OF_CHARGE, withSoc, DerivedFigures()),
        )
        // With no readings at all, the reply is the unavailable wording, not a number.
        val without = VehicleSnapshot(0L, emptyMap(), emptyMap())
        assertEquals(
            say(Wording.VOICE_ANSWER_UNAVAILABLE),
            VoiceAnswers.answer(VoiceIntent.STATE_OF_CHARGE, without, DerivedFigures()),
        )
    }
}
