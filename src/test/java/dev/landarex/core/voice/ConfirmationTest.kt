package dev.landarex.core.voice

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfirmationTest {

    @Test
    fun aRiskyCommandIsHeldForAYesAndAnUnclearReplyNeverActs() {
        val plan = VoicePipeline.interpret("открой багажник", null)
        val pending = (plan as VoicePlan.Confirm).pending
        assertEquals(VoiceIntent.TRUNK_OPEN, pending.intent)
        assertEquals(ConfirmationKind.ASK_FIRST, pending.kind)

        val prompt = pending.plan.prompt
        assertTrue(ConfirmationMachine.onFollowup(ConfirmationInput.Unclear, prompt, 0) is ConfirmationOutcome.Reprompt)
        assertTrue(ConfirmationMachine.onFollowup(ConfirmationInput.Unclear, prompt, 1) is ConfirmationOutcome.GaveUp)
        assertEquals(ConfirmationOutcome.Confirmed, ConfirmationMachine.onFollowup(ConfirmationInput.Affirm, prompt, 0))
    }

    /** A reply of several words is read word by word: a filler is passed over and the intent's own word is found. */
    @Test
    fun aReplyNamingTheIntentsOwnWordAfterAFillerIsFound() {
        assertTrue(AssistantRouting.hasContentWord(VoiceIntent.TRUNK_OPEN, "ну багажник"))
    }
}
