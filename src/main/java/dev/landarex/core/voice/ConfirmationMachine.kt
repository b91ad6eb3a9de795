package dev.landarex.core.voice

import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * The confirmation turn's decision function. Pure — no listening resources, no audio, no TTS.
 *
 * One unclear reply earns one reprompt that reads the prompt back; the next one gives up.
 */
object ConfirmationMachine {
    /** One reprompt, then give up. */
    const val MAX_REPROMPTS = 1

    /**
     * On Unclear, reprompts of 0 yields Reprompt and 1 or more yields GaveUp. Numbers match only
     * whole amounts: 2.5 in a prompt never confirms.
     */
    fun onFollowup(input: ConfirmationInput, prompt: Say, reprompts: Int): ConfirmationOutcome =
        when (input) {
            is ConfirmationInput.Affirm, ConfirmationInput.ContentMatch -> ConfirmationOutcome.Confirmed
            is ConfirmationInput.Cancel -> ConfirmationOutcome.Cancelled(say(Wording.VOICE_CANCELLED))
            // A new command discards the pending one and is reinterpreted.
            is ConfirmationInput.NewCommand -> ConfirmationOutcome.Reinterpret(input.transcript)

            // A number that is one of the prompt's numbers confirms; any other number is handled
            // as the input it stands for.
            is ConfirmationInput.SaidNumber ->
                if (input.value in numbersIn(prompt)) ConfirmationOutcome.Confirmed
                else onFollowup(input.otherwise, prompt, reprompts)

            // An unmatched SaidNumber whose otherwise is Unclear lands here too, with the same
            // reprompt count, so it counts as an unclear reply.
            ConfirmationInput.Unclear ->
                if (reprompts < MAX_REPROMPTS) {
                    // One reprompt that reads the prompt back.
                    ConfirmationOutcome.Reprompt(say(Wording.VOICE_CONFIRM_REPROMPT, prompt))
                } else {
                    ConfirmationOutcome.GaveUp(say(Wording.VOICE_CONFIRM_GAVE_UP))
                }
        }

    /** Treated as a cancellation. */
    fun onHardwareCancel(): ConfirmationOutcome =
        ConfirmationOutcome.Cancelled(say(Wording.VOICE_CANCELLED))

    /** No reply: times out with one TTS line. */
    fun onSilence(): ConfirmationOutcome.TimedOut =
        ConfirmationOutcome.TimedOut(say(Wording.VOICE_CONFIRM_TIMEOUT))

    /**
     * The whole numbers a prompt puts before the listener: those of its [Say.Amount] parts,
     * collected recursively through [Say.Words] arguments.
     */
    fun numbersIn(prompt: Say): Set<Int> =
        when (prompt) {
            is Say.Words -> prompt.args.flatMapTo(HashSet()) { numbersIn(it) }
            is Say.Amount -> if (prompt.value == kotlin.math.round(prompt.value)) setOf(prompt.value.toInt()) else emptySet()
            else -> emptySet()
        }
}
