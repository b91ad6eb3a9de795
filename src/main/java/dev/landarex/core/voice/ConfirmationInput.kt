package dev.landarex.core.voice

/**
 * Everything the confirmation step can hear back, reduced to what the decisions key on: an
 * affirmative, a cancel, a number (for clarification replies), a spoken-content match, a fresh
 * command, or an unclear reply.
 *
 * [SaidNumber] carries its [otherwise]: a number that is not one of the prompt's numbers is handled
 * as the input it stands for ([ConfirmationMachine]).
 */
sealed interface ConfirmationInput {
    data object Affirm : ConfirmationInput
    data object Cancel : ConfirmationInput
    data class NewCommand(val transcript: String) : ConfirmationInput
    /**
     * otherwise may be any input, even another SaidNumber; onFollowup checks each number against
     * the prompt before falling through to it.
     */
    data class SaidNumber(val value: Int, val otherwise: ConfirmationInput) : ConfirmationInput
    data object Unclear : ConfirmationInput
    data object ContentMatch : ConfirmationInput
}
