package dev.landarex.core.voice

import dev.landarex.core.text.Say

/** The confirmation turn's plan. */
sealed interface ConfirmationOutcome {
    /** The action runs. */
    data object Confirmed : ConfirmationOutcome

    /** Discarded, with the TTS cancellation prompt. */
    data class Cancelled(val say: Say) : ConfirmationOutcome

    /** The reply was unclear — speak [say]. */
    data class Reprompt(val say: Say) : ConfirmationOutcome

    /** Gives up with one TTS line. */
    data class GaveUp(val say: Say) : ConfirmationOutcome

    /** No reply arrived in time. */
    data class TimedOut(val say: Say) : ConfirmationOutcome

    /**
     * A fresh command arrived mid-confirmation. The pending action is discarded and the transcript
     * is reinterpreted by the caller, not by [ConfirmationMachine].
     */
    data class Reinterpret(val transcript: String) : ConfirmationOutcome
}
