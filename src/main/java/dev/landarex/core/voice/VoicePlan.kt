package dev.landarex.core.voice

import dev.landarex.core.text.Say

/**
 * The outcome of the voice flow, handed to the UI.
 *
 * Only [Confirm] carries an action; every other plan is something to say or ask.
 */
sealed interface VoicePlan {
    /** Nothing was understood; [say] tells the user why. */
    data class Fail(val kind: VoiceFailureKind, val say: Say) : VoicePlan

    /** A computed answer from the snapshot. */
    data class Answer(val say: Say) : VoicePlan

    /** An answer that is only given once the [prompt] has been confirmed. */
    data class ConfirmRead(val answer: Say, val prompt: Say) : VoicePlan

    /** A refused command, with the reason in [kind] and the words to say. */
    data class Refuse(val kind: VoiceRefusalKind, val say: Say) : VoicePlan

    /** A recognised comfort command that still needs a number; [say] asks for it. */
    data class AskNumber(
        val command: ParsedCommand,
        val band: ConfidenceBand,
        val say: Say,
    ) : VoicePlan

    /** A comfort action waiting for confirmation. */
    data class Confirm(val pending: PendingAction) : VoicePlan
}
